// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal (1.20.1): keeps a mob
// swimming up while it is in water.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return mob.m_20069_() || mob.isInLava();
    }

    @Override
    public void tick() {
        Vec3 v = mob.m_20184_();
        mob.m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.04), v.f_82481_);
    }
}
