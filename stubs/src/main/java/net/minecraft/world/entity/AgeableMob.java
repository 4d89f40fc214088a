// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob (1.20.1, SRG names): a mob that
// can have offspring.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** Offspring of this mob and the other, or null. */
    @Nullable
    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob other);
}
