// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob (1.20.1, SRG names): a mob with an
// age (negative = baby) that can have offspring.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** Offspring of this mob and the other, or null. */
    @Nullable
    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob other);

    public void setAge(int age) { this.age = age; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Age", age);
    }
}
