// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.DefaultRandomPos (1.20.1, SRG names):
// random standable positions for a mob.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /**
     * A standable position up to h blocks away horizontally and v vertically, on the side of the mob
     * facing away from awayFrom (within 90 degrees); null after 10 failed tries.
     */
    @Nullable
    public static Vec3 m_148407_(PathfinderMob mob, int h, int v, Vec3 awayFrom) {
        RandomSource r = mob.random();
        double ax = mob.m_20185_() - awayFrom.f_82479_, az = mob.m_20189_() - awayFrom.f_82481_;
        double base = ax * ax + az * az < 1.0E-6 ? r.m_188500_() * Math.PI * 2 : Math.atan2(az, ax);
        for (int i = 0; i < 10; i++) {
            double a = base + (r.m_188500_() - 0.5) * Math.PI;
            double d = h / 2.0 + r.m_188500_() * h / 2.0;
            int x = (int) Math.floor(mob.m_20185_() + Math.cos(a) * d);
            int z = (int) Math.floor(mob.m_20189_() + Math.sin(a) * d);
            int y0 = mob.m_146904_();
            for (int k = 0; k <= 2 * v; k++) {
                int dy = (k % 2 == 0 ? 1 : -1) * ((k + 1) / 2);
                BlockPos p = new BlockPos(x, y0 + dy, z);
                if (PathNavigation.isStandable(mob.m_9236_(), p)) return new Vec3(x + 0.5, p.m_123342_(), z + 0.5);
            }
        }
        return null;
    }
}
