// Stand-in for Forge's net.minecraftforge.fml.DistExecutor: runs code only on one physical side. The
// nested supplier keeps side-only classes unloaded on the other side. The physical side here is
// always Dist.CLIENT (game client with integrated server).
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    /** Plain: the physical side of this process. */
    public static final Dist DIST = Dist.CLIENT;

    private DistExecutor() {}

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == DIST) toRun.get().run();
    }
}
