// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.Path (1.20.1, SRG names): a walk as
// a list of block positions (feet), whether it reaches its target, and how far it has been followed.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int next;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    /** The path reaches its target. */
    public boolean m_77403_() { return reached; }

    public int nodeCount() { return nodes.size(); }
    public boolean isDone() { return next >= nodes.size(); }
    public void advance() { next++; }
    @Nullable public BlockPos nextNode() { return isDone() ? null : nodes.get(next); }

    @Override public String toString() { return "Path[" + nodes.size() + " nodes to " + target + (reached ? ", reaches" : ", partial") + "]"; }
}
