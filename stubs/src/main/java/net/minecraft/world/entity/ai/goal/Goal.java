// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal (1.20.1): one AI behaviour of a
// mob (plain members).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    /** True if the goal wants to run this tick. */
    public abstract boolean canUse();

    /** One tick of the running goal. */
    public void tick() {
    }
}
