// Stand-in for Minecraft's net.minecraft.world.entity.animal.Wolf (1.20.1, SRG names): a tamable dog
// with a collar colour (synced data). Its only goal is floating in water; it walks where its
// navigation tells it.
package net.minecraft.world.entity.animal;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    private static final EntityDataAccessor<Integer> DATA_COLLAR_COLOR =
            SynchedEntityData.m_135353_(Wolf.class, EntityDataSerializers.f_135028_);

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /** Wolf attributes: speed 0.3, health 8, attack 2, follow range 16. */
    public static AttributeSupplier.Builder m_30425_() {
        return Mob.createMobAttributes()
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.MAX_HEALTH, 8.0)
                .m_22268_(Attributes.ATTACK_DAMAGE, 2.0)
                .m_22268_(Attributes.f_22277_, 16.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_COLLAR_COLOR, DyeColor.RED.ordinal());
    }

    @Override
    protected void m_8099_() {
        // Registers only the float goal and skips super; vanilla wolves also sit, follow their
        // owner, attack, breed and wander.
        f_21345_.m_25352_(1, new FloatGoal(this));
    }

    /** Sets the collar colour. */
    public void m_30397_(DyeColor color) {
        f_19804_.m_135381_(DATA_COLLAR_COLOR, color.ordinal());
    }

    /** Collar colour (plain). */
    public DyeColor collarColor() {
        return DyeColor.byId(f_19804_.m_135370_(DATA_COLLAR_COLOR));
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        // Only cooked beef and bones count as breeding food here, while vanilla wolves accept any
        // meat and not bones.
        return stack.m_150930_(Items.COOKED_BEEF) || stack.m_150930_(Items.BONE);
    }

    @Nullable
    @Override
    public Wolf m_142606_(ServerLevel level, AgeableMob other) {
        // Returns a plain new wolf, while vanilla gives the pup this wolf's owner when this wolf
        // is tame.
        return EntityType.WOLF.create(level);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("CollarColor")) m_30397_(DyeColor.byId(tag.m_128445_("CollarColor")));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("CollarColor", (byte) collarColor().ordinal());
    }
}
