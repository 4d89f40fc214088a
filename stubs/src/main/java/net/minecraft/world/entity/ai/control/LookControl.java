// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl (1.20.1, SRG names):
// turns a mob to look at something (immediately, in this stand-in).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** Look at an entity: faces its position. */
    public void m_148051_(Entity target) {
        double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
        if (dx * dx + dz * dz > 1.0E-6) mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }
}
