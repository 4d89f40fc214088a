// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (1.20.1, SRG names): an entity
// with health and attributes (base values from DefaultAttributes), gravity and friction when it
// moves itself, damage and death (death posts Forge's LivingDeathEvent on MinecraftForge.EVENT_BUS;
// a cancelled event keeps it alive), line of sight, items in hand.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, Double> attributes = new LinkedHashMap<>();
    private float health;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes.putAll(DefaultAttributes.get(type).values());
        health = m_21233_();
        maxUpStep = 0.6F;
    }

    /** Health, max health, attack damage, speed, follow range (plain). */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.f_22279_);
    }

    // --- abstract hooks given bodies --------------------------------------------

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    // --- attributes, health -------------------------------------------------------

    /** Current value of an attribute (its base value here; plain). */
    public double attributeValue(Attribute a) {
        Double v = attributes.get(a);
        return v != null ? v : a.defaultValue();
    }

    public float m_21223_() { return health; }

    public float m_21233_() { return (float) attributeValue(Attributes.MAX_HEALTH); }

    /** Sets health within 0..max (plain). */
    public void setHealth(float h) { health = Math.max(0, Math.min(h, m_21233_())); }

    public boolean isDeadOrDying() { return health <= 0 || dead; }

    @Override
    public boolean m_6084_() { return !isRemoved() && health > 0; }

    /** Takes damage: false while invulnerable (except out of world) or dead; dies at 0 health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isInvulnerable() && !"outOfWorld".equals(source.msgId())) return false;
        if (isDeadOrDying() || amount <= 0) return false;
        health = Math.max(0, health - amount);
        if (health <= 0) die(source);
        return true;
    }

    /** Dies: posts LivingDeathEvent (cancel = survive at 1 health), drops, then onDeath (plain). */
    public void die(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (health <= 0) health = 1;
            return;
        }
        dead = true;
        m_5907_();
        onDeath(source);
    }

    /** After death: removed from the level (players respawn instead). Plain. */
    protected void onDeath(DamageSource source) {
        m_146870_();
    }

    /** Brings a dead entity back with full health (plain). */
    protected void revive() {
        dead = false;
        health = m_21233_();
    }

    /** Drops inventory and equipment on death (nothing here). */
    protected void m_5907_() {
    }

    /** Clear line from this entity's eyes to the other's eyes (blocks only). */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_(), to = other.m_146892_();
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    /** Stack in a hand (nothing for plain living entities). */
    public ItemStack m_21120_(InteractionHand hand) {
        return ItemStack.f_41583_;
    }

    // --- ticking ------------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (isRemoved()) return;
        aiStep();
    }

    /** AI and movement of one tick (plain). */
    protected void aiStep() {
        travel();
    }

    /** Gravity (weaker in water), the move, then friction; a swimmer pushing at a bank climbs out (plain). */
    protected void travel() {
        Vec3 v = m_20184_();
        double vy = m_20069_() ? v.f_82480_ * 0.8 - 0.02 : (v.f_82480_ - 0.08) * 0.98;
        m_20334_(v.f_82479_, vy, v.f_82481_);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 after = m_20184_();
        double f = m_20096_() ? 0.546 : 0.91;
        m_20334_(after.f_82479_ * f, m_20069_() && horizontalCollision ? 0.3 : after.f_82480_, after.f_82481_ * f);
    }
}
