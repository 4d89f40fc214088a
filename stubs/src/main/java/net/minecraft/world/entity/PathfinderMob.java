// Stand-in for Minecraft's net.minecraft.world.entity.PathfinderMob (1.20.1): a mob that walks to
// places (random positions are found for it by DefaultRandomPos).
package net.minecraft.world.entity;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** The entity's random source (plain). */
    public RandomSource random() { return f_19796_; }
}
