// Stand-in for Minecraft's net.minecraft.world.entity.Mob (1.20.1, SRG names): a living entity with
// goals (ticked on the server), a look control and a straight-line path navigation, and a
// persistence flag. Right-clicking a mob calls m_6071_.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    /** Target goals (plain). */
    protected final GoalSelector targetSelector = new GoalSelector();
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this, level);
        this.maxUpStep = 1.0F;
        m_8099_();
    }

    /** Mob attributes: living ones plus follow range (plain). */
    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.f_22277_);
    }

    /** Registers the mob's goals. */
    protected void m_8099_() {
    }

    /** Never despawn. */
    public void m_21530_() {
        persistenceRequired = true;
    }

    public LookControl m_21563_() { return lookControl; }

    public PathNavigation m_21573_() { return navigation; }

    /** Mob-specific right-click. */
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    /** Can be leashed by the player. */
    public boolean m_6573_(Player player) { return true; }

    /** Despawns when no player is within this distance. */
    public boolean m_6785_(double distance) { return true; }

    /** A vanilla behaviour flag (the callers do not show which; no effect in the stand-in). */
    public boolean m_21660_() { return true; }

    @Override
    protected void aiStep() {
        if (!m_9236_().f_46443_) {
            targetSelector.tick();
            f_21345_.tick();
            navigation.tick();
        }
        super.aiStep();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }
}
