/*
 * Turns the synced remote world into per-section GPU vertex buffers and draws them. The render
 * thread calls draw. It draws the meshes already cached for sections inside the view box and cut,
 * and queues missing or outdated sections, nearest first, onto two worker threads. Each job
 * borrows one of four scratch builder packs and tessellates either block models and fluids clipped
 * to the cut, or x-ray geometry. Results come back through a concurrent queue, and tick uploads
 * them within a time budget, returns the pack and replaces the section's old mesh. A world epoch
 * change drops every mesh, and builds started under the older epoch are released instead of
 * adopted.
 */
package de.peldedor.commander.client.map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import de.peldedor.commander.Commander;
import de.peldedor.commander.client.RemoteWorld;
import de.peldedor.commander.explore.XRay;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * Meshes the synced remote world into section-shaped {@link VertexBuffer}s with
 * the {@link BlockRenderDispatcher}, mirroring how Minecraft renders its own
 * level: each 16³ section is its own buffer, drawn with a matrix translation, and
 * only the sections inside the current layer cut are meshed at all.
 *
 * <p>Meshing runs on background threads; the GPU uploads ({@code VertexBuffer}
 * upload/close) are confined to the render thread, which picks the finished
 * buffers up within a time budget each tick. A mesh whose version or cut
 * signature no longer matches its section is rebuilt, nearest sections first.
 */
public final class SectionMeshes {
    /**
     * Serves only as the pack key for the x-ray face builder; the x-ray pass in render draws with
     * GameRenderer::m_172811_, not with this type's setup.
     */
    private static final RenderType XRAY = RenderType.m_269166_();

    /** The block layers meshed and drawn per section. */
    private static final RenderType[] LAYERS = {
            RenderType.m_110451_(), RenderType.m_110457_(), RenderType.m_110463_(), RenderType.m_110466_()
    };

    /**
     * Light value that CutTint writes into every model and fluid vertex, replacing whatever the
     * dispatcher supplies.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /** Sections in flight at once — also the number of pooled scratch packs. */
    private static final int PACKS = 4;

    /** GPU uploads per tick must stay under this many nanos to avoid hitches. */
    private static final long UPLOAD_BUDGET_NANOS = 3_000_000L;

    /**
     * Created eagerly with the class, together with its worker pool and scratch packs.
     */
    private static final SectionMeshes INSTANCE = new SectionMeshes();

    public static SectionMeshes get() {
        return INSTANCE;
    }

    /** The GPU meshes of one section: one buffer per block layer, plus x-ray faces. */
    private static final class Mesh {
        /**
         * Holds an entry only for layers whose ended builder gave a result; render skips layers
         * with no entry.
         */
        final Map<RenderType, VertexBuffer> buffers;
        @Nullable
        final VertexBuffer xray;
        /**
         * version and cutSig record what the mesh was built from; draw compares them with the
         * section's current version and the cut's signature to decide on a rebuild.
         */
        final int version;
        final int cutSig;

        Mesh(Map<RenderType, VertexBuffer> buffers, @Nullable VertexBuffer xray, int version, int cutSig) {
            this.buffers = buffers;
            this.xray = xray;
            this.version = version;
            this.cutSig = cutSig;
        }

        /**
         * Called when a newer mesh replaces this one in upload, or from clear.
         */
        void close() {
            buffers.values().forEach(VertexBuffer::close);
            if (xray != null) {
                xray.close();
            }
        }
    }

    /** A section's tessellated geometry, built on a worker thread. */
    private record Built(long key, int epoch, int version, int cutSig,
                         Map<RenderType, BufferBuilder.RenderedBuffer> layers,
                         @Nullable BufferBuilder.RenderedBuffer xray,
                         Map<RenderType, BufferBuilder> pack) {
    }

    /**
     * Uploaded meshes by section key. Touched only by clear, tick, draw and upload, never by the
     * worker jobs.
     */
    private final Map<Long, Mesh> meshes = new HashMap<>();
    /**
     * Keys scheduled and not yet uploaded: added in schedule, removed in upload, so draw does not
     * queue a section twice. clear leaves this set alone, so builds still in flight can unmark
     * their keys.
     */
    private final Set<Long> building = new HashSet<>();
    /** Pooled scratch buffers. A worker renders into these, never shared concurrently. */
    private final Deque<Map<RenderType, BufferBuilder>> packs = new ArrayDeque<>();
    /**
     * Hand-off from worker jobs to the render thread; besides the pack a job owns, this queue is
     * the only structure both sides touch.
     */
    private final ConcurrentLinkedQueue<Built> done = new ConcurrentLinkedQueue<>();
    /**
     * Two low-priority daemon threads. With PACKS at 4, at most two more jobs wait in the
     * executor's queue.
     */
    private final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "RKD Commander map mesher");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY + 1);
        return t;
    });

    /**
     * Epoch the current meshes belong to. Starting at -1 makes the first tick adopt the world's
     * epoch, and each build captures it so that upload can recognise results from an older world.
     */
    private int epoch = -1;
    /**
     * Counts failed section builds; only the first three failures (counter values 0, 1 and 2
     * before the increment) are logged.
     */
    private static int errors;

    /** How many sections the last {@link #draw} submitted (for HUD info). */
    private int drawn;

    /**
     * Fills the pool with PACKS packs, each holding one builder with initial capacity 65536 for
     * every entry in LAYERS, plus one under XRAY. A pack leaves the pool in schedule and returns
     * only in upload, so PACKS also bounds the builds that are queued, running or waiting for
     * upload.
     */
    private SectionMeshes() {
        for (int i = 0; i < PACKS; i++) {
            Map<RenderType, BufferBuilder> pack = new HashMap<>();
            for (RenderType layer : LAYERS) {
                pack.put(layer, new BufferBuilder(65536));
            }
            pack.put(XRAY, new BufferBuilder(65536));
            packs.add(pack);
        }
    }

    /**
     * Closes and drops every uploaded mesh; building, done and the pool are untouched.
     */
    public void clear() {
        meshes.values().forEach(Mesh::close);
        meshes.clear();
        // Outstanding builds finish as "stale": their epoch is dead, so they close
        // their buffers in upload() instead of adopting them.
    }

    public int count() {
        return meshes.size();
    }

    public int drawn() {
        return drawn;
    }

    /** True while no section is still meshing or waiting for upload. */
    public boolean idle() {
        // Builds still waiting in the executor count as busy, because their keys stay in building
        // until upload.
        return building.isEmpty() && done.isEmpty();
    }

    /** Render-thread tick: clear on world change, and upload finished meshes (budgeted). */
    public void tick() {
        RemoteWorld world = RemoteWorld.get();
        // A changed epoch means a different remote world. Every cached mesh is dropped first, and
        // the new epoch value makes any pending result stale.
        if (world.epoch() != epoch) {
            epoch = world.epoch();
            clear();
        }
        long deadline = System.nanoTime() + UPLOAD_BUDGET_NANOS;
        Built b;
        // The clock is checked before each poll, so the last upload may run past the 3 ms
        // deadline; results left over stay queued for the next tick.
        while (System.nanoTime() < deadline && (b = done.poll()) != null) {
            upload(b);
        }
    }

    private void upload(Built b) {
        // Unmarked first, even for stale results, so the key can be scheduled again.
        building.remove(b.key);
        // Example: a build started at epoch 4 and uploaded after tick moved epoch to 5 is stale.
        // Its rendered buffers go to m_231200_ and nothing is stored.
        boolean stale = b.epoch != epoch;
        Map<RenderType, VertexBuffer> buffers = new HashMap<>();
        for (var e : b.layers.entrySet()) {
            if (stale) {
                e.getValue().m_231200_();
                continue;
            }
            // Each layer gets its own static buffer. The bind, upload and unbind calls happen here
            // because upload is reached only from tick.
            VertexBuffer vb = new VertexBuffer(VertexBuffer.Usage.STATIC);
            vb.m_85921_();
            vb.m_231221_(e.getValue());
            VertexBuffer.m_85931_();
            buffers.put(e.getKey(), vb);
        }
        VertexBuffer xray = null;
        if (b.xray != null) {
            if (stale) {
                b.xray.m_231200_();
            } else {
                xray = new VertexBuffer(VertexBuffer.Usage.STATIC);
                xray.m_85921_();
                xray.m_231221_(b.xray);
                VertexBuffer.m_85931_();
            }
        }
        // The pack returns to the pool whatever the outcome, stale or adopted.
        packs.add(b.pack);
        if (stale) {
            return;
        }
        // The old mesh is closed only now, so its geometry stays drawable until the replacement is
        // ready. A failed build arrives with no layers and still lands here as an empty mesh
        // carrying the requested version and signature, so it is not rescheduled until one of
        // those changes.
        Mesh old = meshes.put(b.key, new Mesh(buffers, xray, b.version, b.cutSig));
        if (old != null) {
            old.close();
        }
    }

    /**
     * Draws the meshed sections inside the view box and the current layer cut,
     * scheduling mesh work for missing/stale sections of the cut — nearest (to
     * {@code cx},{@code cz}) first.
     */
    public void draw(PoseStack pose, int[] visible, double cx, double cz, Cut cut) {
        RemoteWorld world = RemoteWorld.get();
        // wanted rows are {key, squared distance, version, signature}; origins rows are block
        // coordinates that match toDraw by index.
        List<long[]> wanted = new ArrayList<>();
        List<Mesh> toDraw = new ArrayList<>();
        List<long[]> origins = new ArrayList<>();

        for (Long key : world.keys()) {
            int sx = SectionPos.m_123213_(key);
            int sz = SectionPos.m_123230_(key);
            // visible is an inclusive section box read as {minX, minZ, maxX, maxZ}.
            if (sx < visible[0] || sz < visible[1] || sx > visible[2] || sz > visible[3]) {
                continue;
            }
            if (cut.hides(key)) {
                continue; // entirely above the cut: nothing of it would render
            }
            RemoteWorld.Section sec = world.section(key);
            if (sec == null) {
                continue;
            }
            int sig = cut.signature(key);
            Mesh m = meshes.get(key);
            // An outdated mesh is queued for rebuild yet still drawn below, so the section shows
            // old geometry instead of vanishing meanwhile.
            if ((m == null || m.version != sec.version || m.cutSig != sig) && !building.contains(key)) {
                // Distance is measured from the section's centre column. For example, sx=2 gives
                // (2<<4)+8 = 40, so with cx=40, dx is 0.
                double dx = (sx << 4) + 8 - cx;
                double dz = (sz << 4) + 8 - cz;
                // The cast truncates the squared distance, which is used only to order the queue.
                wanted.add(new long[] {key, (long) (dx * dx + dz * dz), sec.version, sig});
            }
            if (m != null) {
                toDraw.add(m);
                // Mesh geometry is section-local; render uses these block origins to move it into
                // place.
                origins.add(new long[] {sx << 4, SectionPos.m_123225_(key) << 4, sz << 4});
            }
        }

        // drawn counts only meshes submitted by this call, including outdated ones.
        schedule(wanted, cut);
        render(pose, toDraw, origins);
        drawn = toDraw.size();
    }

    private void schedule(List<long[]> wanted, Cut cut) {
        if (wanted.isEmpty()) {
            return;
        }
        // Ascending squared distance, so the nearest sections claim the limited packs first.
        wanted.sort((a, b) -> Long.compare(a[1], b[1]));
        // Captured now, so that a world change before upload marks the result stale.
        int ep = epoch;
        for (long[] w : wanted) {
            if (packs.isEmpty()) {
                return; // every scratch pack is in a worker; the rest retry next tick
            }
            long key = w[0];
            // add returns false for a key already in flight, and such a key is skipped without
            // taking a pack.
            if (!building.add(key)) {
                continue;
            }
            var pack = packs.poll();
            int version = (int) w[2];
            int sig = (int) w[3];
            // The job owns pack alone until its Built reaches done. It posts exactly one Built,
            // whether it succeeds or fails, and that Built is what returns the pack and clears the
            // key from building.
            workers.execute(() -> {
                try {
                    done.add(tessellate(key, ep, version, sig, cut, pack));
                } catch (RuntimeException e) {
                    // Dispatcher errors on exotic blocks must never kill the mesher.
                    if (errors++ < 3) {
                        Commander.LOGGER.warn("Commander map: section mesh failed", e);
                    }
                    // Each builder for which m_85732_ holds is ended with m_231168_ and its result
                    // handed to m_231200_, so the pack can be started again by a later job.
                    for (BufferBuilder b : pack.values()) {
                        if (b.m_85732_()) {
                            // End half-built buffers and release what they hold.
                            BufferBuilder.RenderedBuffer ended = b.m_231168_();
                            if (ended != null) ended.m_231200_();
                        }
                    }
                    // Carries no geometry; it exists to unmark the key and return the pack through
                    // upload.
                    done.add(new Built(key, ep, version, sig, Map.of(), null, pack));
                }
            });
        }
    }

    // --- worker-thread tessellation ---

    private static Built tessellate(long key, int ep, int version, int sig, Cut cut,
                                    Map<RenderType, BufferBuilder> pack) {
        // Runs on a worker thread. Region clips every read to the cut, and begun records which
        // pack builders were started, so only those are ended at the bottom.
        RemoteWorld world = RemoteWorld.get();
        Region region = new Region(world, cut);
        BlockRenderDispatcher dispatcher = Minecraft.m_91087_().m_91289_();
        RandomSource random = RandomSource.m_216327_();
        PoseStack pose = new PoseStack();
        Map<RenderType, BufferBuilder> begun = new HashMap<>();

        // Block origin of the section in world coordinates; the loop variables x, y and z are
        // local offsets 0..15 from it.
        int bx = SectionPos.m_123213_(key) << 4;
        int by = SectionPos.m_123225_(key) << 4;
        int bz = SectionPos.m_123230_(key) << 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        CutTint tint = new CutTint();

        BufferBuilder.RenderedBuffer xrayFaces = null;
        // X-ray mode replaces the whole normal pass. lo and hi are the cut's y minus and plus its
        // height, passed on to XRay.color.
        if (cut.xray()) {
            xrayFaces = tessellateXRay(world, region, dispatcher, random, pose, pack, begun, tint,
                    bx, by, bz, cut.surface(), cut.y() - cut.height(), cut.y() + cut.height());
        } else {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int limit = cut.limit(bx + x, bz + z);
                // Clamps the column to the cut. With by=64 and limit=70, maxY is 6 and y runs from
                // 0 to 6; a limit below by gives a negative maxY and the column contributes
                // nothing.
                int maxY = Math.min(15, limit - by);
                for (int y = 0; y <= maxY; y++) {
                    pos.m_122178_(bx + x, by + y, bz + z);
                    BlockState state = region.m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    // Only the column's actual top gets the cut-surface darkening.
                    boolean cutTop = by + y == limit && !world.state(bx + x, by + y + 1, bz + z).m_60795_();

                    // cutTop reads the block above the limit from world directly rather than
                    // through Region, which would clip it, so only columns that continue past the
                    // cut get the darkened top.
                    if (state.m_60799_() == RenderShape.MODEL) {
                        BakedModel model = dispatcher.m_110910_(state);
                        random.m_188584_(state.m_60726_(pos));
                        // A model may list several render types; each pass renders the block into
                        // that type's builder.
                        for (RenderType layer : model.getRenderTypes(state, random, ModelData.EMPTY)) {
                            pose.m_85836_();
                            // The translation is section-local, matching the per-section origin
                            // that render adds back.
                            pose.m_252880_(x, y, z);
                            // One CutTint is shared by all calls, so its delegate and flag are
                            // reset before every render, since the previous block or layer left
                            // them set.
                            tint.delegate = builder(pack, begun, layer);
                            tint.active = cutTop;
                            dispatcher.renderBatched(state, pos, region, pose, tint, true,
                                    random, ModelData.EMPTY, layer);
                            pose.m_85849_();
                        }
                    }

                    FluidState fluid = state.m_60819_();
                    if (!fluid.m_76178_()) {
                        RenderType layer = ItemBlockRenderTypes.m_109287_(fluid);
                        tint.delegate = builder(pack, begun, layer);
                        // Fluid geometry never gets the cut-top darkening.
                        tint.active = false;
                        dispatcher.m_234363_(pos, region, tint, state, fluid);
                    }
                }
            }
        }
        }

        // Ends each started builder; builders that yield null are left out, so Mesh holds buffers
        // only for layers with geometry.
        Map<RenderType, BufferBuilder.RenderedBuffer> layers = new HashMap<>();
        for (var e : begun.entrySet()) {
            BufferBuilder.RenderedBuffer rendered = e.getValue().m_231168_();
            if (rendered != null) {
                layers.put(e.getKey(), rendered);
            }
        }
        // In x-ray mode, layers holds the non-filler block models and xrayFaces holds the filler
        // faces.
        return new Built(key, ep, version, sig, layers, xrayFaces, pack);
    }

    /**
     * X-ray geometry for one section. Filler blocks emit only the faces
     * {@link XRay#faces} reports, alpha-blended and colored by medium (or a fixed
     * color on the surface). Other non-air, non-liquid blocks at or below their
     * column's ground top get their model drawn.
     */
    @Nullable
    private static BufferBuilder.RenderedBuffer tessellateXRay(
            RemoteWorld world, Region region, BlockRenderDispatcher dispatcher, RandomSource random, PoseStack pose,
            Map<RenderType, BufferBuilder> pack, Map<RenderType, BufferBuilder> begun, CutTint tint,
            int bx, int by, int bz, int surfacePct, int lo, int hi) {
        // Ground tops of the section's columns plus a one-block border.
        int[] tops = new int[18 * 18]; // [(x+1)*18 + (z+1)], covering -1..16
        // The 18 by 18 cache covers local columns -1..16. The index (x+1)*18+(z+1) runs from 0 for
        // (-1,-1) to 323 for (16,16).
        for (int x = -1; x <= 16; x++) {
            for (int z = -1; z <= 16; z++) {
                tops[(x + 1) * 18 + z + 1] = world.groundTop(bx + x, bz + z);
            }
        }
        // XRay reads unclipped world data through this adapter. top() serves columns inside the
        // cached border and asks the world directly for columns beyond it.
        XRay.Blocks blocks = new XRay.Blocks() {
            public BlockState get(int x, int y, int z) {
                return world.state(x, y, z);
            }

            public boolean known(int x, int y, int z) {
                return world.known(x, y, z);
            }

            public int top(int x, int z) {
                int lx = x - bx;
                int lz = z - bz;
                if (lx >= -1 && lx <= 16 && lz >= -1 && lz <= 16) {
                    return tops[(lx + 1) * 18 + lz + 1];
                }
                return world.groundTop(x, z);
            }
        };
        // The XRAY builder is started on every x-ray build and ended at the bottom of this method
        // even when no face is emitted.
        BufferBuilder faces = pack.get(XRAY);
        faces.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        List<XRay.Face> list = new ArrayList<>(6);
        // Filler faces that are not surface faces use a fixed alpha of 150; surface faces use
        // surfaceAlpha.
        final int caveAlpha = 150;
        // Converts a percentage to 0..255 with integer division and clamping: 50 gives 12750/100 =
        // 127, 120 gives 306, clamped to 255, and a negative value gives 0, which drops every
        // surface face.
        int surfaceAlpha = Math.max(0, Math.min(255, surfacePct * 255 / 100));
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean any = false;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = tops[(x + 1) * 18 + z + 1];
                for (int y = 0; y < 16; y++) {
                    int wx = bx + x;
                    int wy = by + y;
                    int wz = bz + z;
                    BlockState state = world.state(wx, wy, wz);
                    if (state.m_60795_() || state.m_60734_() instanceof LiquidBlock) {
                        continue; // air and liquids are skipped
                    }

                    if (!XRay.filler(state)) {
                        // Non-filler block: drawn as its model, only at or below
                        // the column's ground top.
                        if (wy <= top) {
                            pos.m_122178_(wx, wy, wz);
                            if (state.m_60799_() == RenderShape.MODEL) {
                                BakedModel model = dispatcher.m_110910_(state);
                                random.m_188584_(state.m_60726_(pos));
                                for (RenderType layer : model.getRenderTypes(state, random, ModelData.EMPTY)) {
                                    pose.m_85836_();
                                    pose.m_252880_(x, y, z);
                                    tint.delegate = builder(pack, begun, layer);
                                    tint.active = false; // no cut-step shade on a see-through pass
                                    dispatcher.renderBatched(state, pos, region, pose, tint, true,
                                            random, ModelData.EMPTY, layer);
                                    pose.m_85849_();
                                }
                            }
                        }
                        continue;
                    }
                    // Filler: draw only the faces XRay reports, alpha-blended over the world.
                    list.clear();
                    // list is cleared and refilled for each block, so one list serves the whole
                    // section.
                    XRay.faces(blocks, wx, wy, wz, list);
                    for (XRay.Face f : list) {
                        int a = f.surface() ? surfaceAlpha : caveAlpha;
                        if (a <= 0) {
                            continue; // fully transparent faces are omitted
                        }
                        int rgb = f.surface() ? 0x9AA6A0 : XRay.color(f.medium(), wy, f.dir(), lo, hi);
                        // Faces use section-local coordinates, like the model geometry.
                        face(faces, x, y, z, f.dir(), rgb, a);
                        any = true;
                    }
                }
            }
        }
        BufferBuilder.RenderedBuffer out = faces.m_231168_();
        // With no face emitted, the ended buffer goes to m_231200_ and null is returned. Mesh.xray
        // is then null, so render skips this section in the x-ray pass.
        if (out != null && !any) {
            out.m_231200_();
            return null;
        }
        return out;
    }

    /** Emits one unit face, inset a hair so it doesn't z-fight the world faces. */
    private static void face(BufferBuilder b, int x, int y, int z, Direction d, int rgb, int a) {
        // Splits a packed 0xRRGGBB value: 0x102030 gives r=16, g=32 and bl=48.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int bl = rgb & 0xFF;
        // Pulls every face 0.002 inside the unit cube on all axes; an UP face for y=3 sits at
        // 3.998.
        final float e = 0.002f;
        float x0 = x + e, x1 = x + 1 - e, y0 = y + e, y1 = y + 1 - e, z0 = z + e, z1 = z + 1 - e;
        // Each case writes four vertices for the QUADS mode the builder was started with; the
        // vertex order differs by direction.
        switch (d) {
            case UP ->   { b.m_5483_(x0, y1, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x0, y1, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y1, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y1, z0).m_6122_(r, g, bl, a).m_5752_(); }
            case DOWN -> { b.m_5483_(x0, y0, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y0, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y0, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x0, y0, z1).m_6122_(r, g, bl, a).m_5752_(); }
            case NORTH -> { b.m_5483_(x0, y0, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x0, y1, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y1, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y0, z0).m_6122_(r, g, bl, a).m_5752_(); }
            case SOUTH -> { b.m_5483_(x0, y0, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y0, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y1, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x0, y1, z1).m_6122_(r, g, bl, a).m_5752_(); }
            case WEST ->  { b.m_5483_(x0, y0, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x0, y0, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x0, y1, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x0, y1, z0).m_6122_(r, g, bl, a).m_5752_(); }
            case EAST ->  { b.m_5483_(x1, y0, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y1, z0).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y1, z1).m_6122_(r, g, bl, a).m_5752_(); b.m_5483_(x1, y0, z1).m_6122_(r, g, bl, a).m_5752_(); }
        }
    }

    /**
     * The block region a worker meshes against: the remote world's blocks up to
     * the cut (air above it), full-bright lighting and the section's biome tint.
     */
    private record Region(RemoteWorld world, Cut cut) implements BlockAndTintGetter {
        @Override
        public BlockState m_8055_(BlockPos pos) {
            // Positions above their column's cut limit read as the default state of
            // Blocks.f_50016_. Neighbour lookups made during rendering see the same clipped state.
            if (pos.m_123342_() > cut.limit(pos.m_123341_(), pos.m_123343_())) {
                return Blocks.f_50016_.m_49966_(); // above the cut: invisible
            }
            return world.state(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        }

        @Override
        public FluidState m_6425_(BlockPos pos) {
            // Derived from the clipped state, so fluids above the cut disappear as well.
            return m_8055_(pos).m_60819_();
        }

        @Nullable
        @Override
        public BlockEntity m_7702_(BlockPos pos) {
            // No block entities are available to the dispatcher.
            return null;
        }

        @Override
        public float m_7717_(Direction direction, boolean shaded) {
            // Returns a fixed per-direction factor when shaded is set and 1.0 otherwise,
            // independent of any loaded level.
            return shaded ? switch (direction) {
                case DOWN -> 0.5F;
                case UP -> 1.0F;
                case NORTH, SOUTH -> 0.8F;
                case WEST, EAST -> 0.6F;
            } : 1.0F;
        }

        @Override
        public LevelLightEngine m_5518_() {
            // Returns null when no client level is loaded.
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            return level != null ? level.m_5518_() : null;
        }

        @Override
        public int m_45517_(LightLayer type, BlockPos pos) {
            // Every position reports 15 for both light queries, whatever the remote data holds.
            return 15;
        }

        @Override
        public int m_45524_(BlockPos pos, int ambientDarkening) {
            return 15;
        }

        @Override
        public int m_6171_(BlockPos pos, ColorResolver resolver) {
            // Tint comes from the biome stored on the position's own section. Without a section or
            // a biome, the client level resolves the tint, or 0x7FB238 is returned when no level
            // exists.
            RemoteWorld.Section s = world.section(SectionPos.m_123209_(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4));
            Biome biome = s == null ? null : s.biome;
            if (biome == null) {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                return level != null ? level.m_6171_(pos, resolver) : 0x7FB238;
            }
            return resolver.m_130045_(biome, pos.m_123341_(), pos.m_123343_());
        }

        @Override
        public int m_141928_() {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // Client level values, or 384 for this method and -64 for the next one when no level
            // is loaded.
            return level != null ? level.m_141928_() : 384;
        }

        @Override
        public int m_141937_() {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            return level != null ? level.m_141937_() : -64;
        }
    }

    /** Forwards to the active layer's builder; darkens exposed tops when flagged. */
    private static final class CutTint implements VertexConsumer {
        /**
         * Set before every render call in tessellate and tessellateXRay, and must be non-null
         * before any vertex arrives.
         */
        VertexConsumer delegate;
        /**
         * Enables the top darkening for the block currently being rendered.
         */
        boolean active;

        @Override public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { delegate.m_6122_(r, g, b, a); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { delegate.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
        /**
         * Ignores the given values and always forwards 240, 240.
         */
        @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(240, 240); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { delegate.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { delegate.m_5752_(); }

        @Override
        public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v,
                            int overlay, int light, float nx, float ny, float nz) {
            // Only quads with a normal y above 0.5 are tinted; a white vertex with r, g and b at
            // 1.0 becomes 0.55, 0.66 and 0.78.
            if (active && ny > 0.5F) {
                r *= 0.55F;
                g *= 0.66F;
                b *= 0.78F;
            }
            // The incoming light is replaced by FULL_BRIGHT.
            delegate.m_5954_(x, y, z, r, g, b, a, u, v, overlay, FULL_BRIGHT, nx, ny, nz);
        }

        @Override public void m_7404_(int r, int g, int b, int a) { delegate.m_7404_(r, g, b, a); }
        @Override public void m_141991_() { delegate.m_141991_(); }
    }

    /**
     * Returns the pack's builder for the layer, starting it on first use; layers
     * outside {@link #LAYERS} fall back to the first layer.
     */
    private static BufferBuilder builder(Map<RenderType, BufferBuilder> pack,
                                         Map<RenderType, BufferBuilder> begun, RenderType layer) {
        // Linear identity scan over LAYERS; a type that matches none keeps LAYERS[0].
        RenderType known = LAYERS[0];
        for (RenderType l : LAYERS) {
            if (l == layer) {
                known = l; // normalize to the keyed instance (identity lookups below)
            }
        }
        BufferBuilder b = begun.get(known);
        // On first use in a build, the pack builder is started in QUADS with format f_85811_.
        // Recording it in begun ensures it is started once and later ended once.
        if (b == null) {
            b = pack.get(known);
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85811_);
            begun.put(known, b);
        }
        return b;
    }

    // --- render-thread drawing (mirrors LevelRenderer.renderSectionLayer) ---

    private void render(PoseStack pose, List<Mesh> list, List<long[]> origins) {
        if (list.isEmpty()) {
            return;
        }
        // The projection is shared by the layer pass and the x-ray pass.
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        FogRenderer.m_109017_();
        // Paired with the m_109891_ call after the layer loop.
        Minecraft.m_91087_().f_91063_.m_109154_().m_109896_();
        // base combines the current model-view matrix with the pose; each section then adds only
        // its block-origin translation.
        Matrix4f base = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose.m_85850_().m_252922_());

        for (RenderType layer : LAYERS) {
            // m_110185_ and m_110188_ bracket every layer, including the early exit when no shader
            // is set.
            layer.m_110185_();
            ShaderInstance shader = RenderSystem.getShader();
            if (shader == null) {
                layer.m_110188_();
                continue;
            }
            if (shader.f_173320_ != null) {
                shader.f_173320_.m_5889_(0.0F, 0.0F, 0.0F); // the offset is in the model-view matrix instead
            }
            for (int i = 0; i < list.size(); i++) {
                VertexBuffer vb = list.get(i).buffers.get(layer);
                if (vb == null) {
                    continue; // this section's layer is empty
                }
                long[] o = origins.get(i);
                // Example: origin (32, 64, -16) places the local 0..16 geometry on blocks 32..48,
                // 64..80 and -16..0 in the space that base maps from.
                Matrix4f mv = new Matrix4f(base).translate(o[0], o[1], o[2]);
                vb.m_85921_();
                vb.m_253207_(mv, projection, shader);
            }
            VertexBuffer.m_85931_();
            layer.m_110188_();
        }
        Minecraft.m_91087_().f_91063_.m_109154_().m_109891_();

        // The x-ray pass runs after every layer, so its blended faces go over geometry already in
        // the depth buffer.
        boolean anyXray = false;
        for (Mesh m : list) {
            anyXray |= m.xray != null;
        }
        if (anyXray) {
            // X-ray faces: alpha-blended, no depth write, and cull disabled so
            // the faces are visible from either side.
            RenderSystem.setShader(GameRenderer::m_172811_);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
            // Depth writes are off so that overlapping translucent faces don't hide one another,
            // while the depth test still applies against the world.
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            ShaderInstance shader = RenderSystem.getShader();
            for (int i = 0; i < list.size(); i++) {
                VertexBuffer vb = list.get(i).xray;
                if (vb == null) {
                    continue;
                }
                long[] o = origins.get(i);
                Matrix4f mv = new Matrix4f(base).translate(o[0], o[1], o[2]);
                vb.m_85921_();
                vb.m_253207_(mv, projection, shader);
            }
            VertexBuffer.m_85931_();
            // Restores depth writes, culling and blending after the pass.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }
}
