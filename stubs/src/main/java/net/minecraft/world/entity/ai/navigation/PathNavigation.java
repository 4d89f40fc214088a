// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation (1.20.1, SRG
// names): straight-line navigation. A path follows the straight horizontal line to the target one
// block at a time, each node at a standable height within one block up or three down of the last;
// it stops early (not reaching) where no such height exists. Following a path sets the mob's
// horizontal motion toward the next node each tick.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final int MAX_NODES = 256;

    protected final Mob mob;
    protected final Level level;
    @Nullable protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** Feet at p fit a 2-high mob: no collision at p and above, collision (or water) below. */
    public static boolean isStandable(Level level, BlockPos p) {
        if (level.m_8055_(p).hasCollision() || level.m_8055_(p.m_7494_()).hasCollision()) return false;
        return level.m_8055_(p.m_7495_()).hasCollision() || !level.m_6425_(p).m_76178_();
    }

    /** Straight-line path to a block (plain). */
    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos start = mob.m_20183_();
        List<BlockPos> nodes = new ArrayList<>();
        int dx = target.m_123341_() - start.m_123341_(), dz = target.m_123343_() - start.m_123343_();
        int steps = Math.min(MAX_NODES, Math.max(Math.abs(dx), Math.abs(dz)));
        int y = start.m_123342_();
        BlockPos last = start;
        boolean blocked = false;
        for (int i = 1; i <= steps; i++) {
            int x = start.m_123341_() + Math.round((float) dx * i / steps);
            int z = start.m_123343_() + Math.round((float) dz * i / steps);
            BlockPos found = null;
            for (int dy : new int[] {0, 1, -1, -2, -3}) {
                BlockPos c = new BlockPos(x, y + dy, z);
                if (isStandable(level, c) && (dy <= 0 || !level.m_8055_(last.m_6630_(2)).hasCollision())) {
                    found = c;
                    break;
                }
            }
            if (found == null) {
                blocked = true;
                break;
            }
            nodes.add(found);
            last = found;
            y = found.m_123342_();
        }
        BlockPos end = nodes.isEmpty() ? start : nodes.get(nodes.size() - 1);
        double hx = end.m_123341_() - target.m_123341_(), hz = end.m_123343_() - target.m_123343_();
        boolean reached = !blocked && hx * hx + hz * hz <= (accuracy + 0.5) * (accuracy + 0.5)
                && Math.abs(end.m_123342_() - target.m_123342_()) <= accuracy + 1;
        return new Path(nodes, target, reached);
    }

    /** Path to an entity. */
    @Nullable
    public Path m_6570_(Entity target, int accuracy) {
        return createPath(target.m_20183_(), accuracy);
    }

    /** Follows a path at a speed; false for null or empty paths. */
    public boolean m_26536_(@Nullable Path path, double speed) {
        if (path == null || path.nodeCount() == 0) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        return true;
    }

    /** Paths to a position and follows it. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(createPath(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    /** Paths to an entity and follows it. */
    public boolean m_5624_(Entity target, double speed) {
        return m_26536_(m_6570_(target, 1), speed);
    }

    /** Nothing to follow. */
    public boolean m_26571_() {
        return path == null || path.isDone();
    }

    /** Stops following. */
    public void m_26573_() {
        path = null;
    }

    /** Steers the mob toward the next node (plain; called from the mob's AI step). */
    public void tick() {
        if (path == null) return;
        BlockPos node = path.nextNode();
        while (node != null) {
            double nx = node.m_123341_() + 0.5 - mob.m_20185_(), nz = node.m_123343_() + 0.5 - mob.m_20189_();
            if (nx * nx + nz * nz > 0.3 * 0.3) break;
            path.advance();
            node = path.nextNode();
        }
        Vec3 v = mob.m_20184_();
        if (node == null) {
            mob.m_20334_(0, v.f_82480_, 0);
            return;
        }
        double nx = node.m_123341_() + 0.5 - mob.m_20185_(), nz = node.m_123343_() + 0.5 - mob.m_20189_();
        double len = Math.sqrt(nx * nx + nz * nz);
        double speed = Math.min(len, mob.attributeValue(Attributes.f_22279_) * speedModifier * 0.6);
        mob.m_20334_(nx / len * speed, v.f_82480_, nz / len * speed);
        mob.setYRot((float) (Math.toDegrees(Math.atan2(nz, nx)) - 90.0));
    }
}
