/*
 * Wires the mod to Forge events: server start loads the rule, shop and audit stores and clears
 * view sessions, login and logout call into Sync, deaths and ore breaks feed the trail store, and
 * block changes and explosions notify ViewSessions. onServerTick drives the periodic work: trail
 * sampling every rules.trails.sampleTicks ticks, supply and view-session ticks every tick,
 * pruning, marker expiry and party resync every 20 ticks, and an audit flush every 200.
 * partyVersion is the shared state that lets the tick resend party data only when Parties reports
 * a new version.
 */
package de.peldedor.commander.server;

import de.peldedor.commander.ModRegistry;
import de.peldedor.commander.audit.AuditLog;
import de.peldedor.commander.compat.Xaero;
import de.peldedor.commander.explore.Exploration;
import de.peldedor.commander.marker.Markers;
import de.peldedor.commander.party.Parties;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.shop.ShopStore;
import de.peldedor.commander.supply.CourierDog;
import de.peldedor.commander.supply.Supplies;
import de.peldedor.commander.trail.TrailStore;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;

/** Server-side event listeners and the per-tick schedulers. */
public final class ServerEvents
{
    private static int partyVersion = -1;

    private ServerEvents() {}

    public static void register(IEventBus modBus)
    {
        // Courier dog attributes are registered on the mod bus passed in, separately from the
        // game-event bus used below.
        modBus.addListener((final EntityAttributeCreationEvent e) ->
            e.put(ModRegistry.COURIER_DOG.get(), CourierDog.attributes().m_22265_()));

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((final ServerStartingEvent e) -> {
            net.minecraft.server.MinecraftServer s = e.getServer();
            RulesStore.load(s);
            ShopStore.load(s);
            AuditLog.load(s);
            ViewSessions.clear();
            // Resetting to -1 makes the next 20-tick check resend party data whenever Parties
            // reports any other version.
            partyVersion = -1;
        });
        bus.addListener((final ServerStoppedEvent e) -> {
            AuditLog.unload();
            ShopStore.unload();
            ViewSessions.clear();
        });

        bus.addListener(ServerEvents::onServerTick);

        bus.addListener((final PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p)
            {
                Parties.get(p.f_8924_).rememberName(p);
                // The joining player receives permissions, party and markers; partyGroup is then
                // updated for this player's id.
                Sync.perms(p);
                Sync.party(p);
                Sync.markers(p);
                Sync.partyGroup(p.f_8924_, p.m_20148_());
            }
        });
        bus.addListener((final PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer p)
            {
                ViewSessions.close(p.m_20148_());
                Xaero.forget(p.m_20148_());
                p.f_8924_.execute(() -> Sync.partyGroup(p.f_8924_, p.m_20148_()));
            }
        });
        bus.addListener((final PlayerEvent.PlayerChangedDimensionEvent e) -> {
            // Markers are resent after a dimension change as well as on login.
            if (e.getEntity() instanceof ServerPlayer p) Sync.markers(p);
        });

        // deaths become trail events
        bus.addListener((final LivingDeathEvent e) -> {
            // Only player deaths are recorded, and only when trails.recordDeaths is set; the
            // detail text comes from the damage source's m_6157_ for this player.
            if (e.getEntity() instanceof ServerPlayer p && RulesStore.get().trails.recordDeaths)
                TrailStore.get(p.f_8924_).event(p.m_20148_(), now(p.f_8924_), TrailStore.EventKind.DEATH,
                    dim(p.m_9236_()), p.m_20185_(), p.m_20186_(), p.m_20189_(), e.getSource().m_6157_(p).getString());
        });

        // view caches: block changes + explosions
        bus.addListener((final BlockEvent.BreakEvent e) -> {
            // Events from levels that are not ServerLevel are ignored.
            if (!(e.getLevel() instanceof ServerLevel lvl)) return;
            BlockPos pos = e.getPos();
            ViewSessions.blockChanged(lvl, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // Ore events need a ServerPlayer breaker, trails.recordOres and a state in the Forge
            // ORES tag; the position is moved to the block centre, e.g. block 10,64,-3 becomes
            // 10.5,64.5,-2.5, and the detail is the block's registry key.
            if (e.getPlayer() instanceof ServerPlayer p && RulesStore.get().trails.recordOres
                && e.getState().m_204336_(net.minecraftforge.common.Tags.Blocks.ORES))
                TrailStore.get(p.f_8924_).event(p.m_20148_(), now(p.f_8924_), TrailStore.EventKind.ORE, dim(lvl),
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    String.valueOf(ForgeRegistries.BLOCKS.getKey(e.getState().m_60734_())));
        });
        bus.addListener((final BlockEvent.EntityPlaceEvent e) -> {
            if (e.getLevel() instanceof ServerLevel lvl)
                ViewSessions.blockChanged(lvl, e.getPos().m_123341_(), e.getPos().m_123342_(), e.getPos().m_123343_());
        });
        bus.addListener((final net.minecraftforge.event.level.ExplosionEvent.Detonate e) -> {
            // Each affected position is reported separately, so a large blast makes one
            // blockChanged call per block.
            for (BlockPos pos : e.getAffectedBlocks())
                ViewSessions.blockChanged(e.getLevel(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        });
    }

    // === helpers ===

    public static long now(net.minecraft.server.MinecraftServer server)
    {
        // Timestamps for trails, markers and pruning all come from this one clock, which prune
        // treats as ticks (minutes * 60 * 20).
        return server.m_129783_().m_46467_();
    }

    public static String dim(net.minecraft.world.level.Level level)
    {
        // The resulting string tags trail samples and events with the level they happened in.
        return level.m_46472_().m_135782_().toString();
    }

    /** Records a trail sample and an exploration mark for one player. */
    public static void track(ServerPlayer p, long now)
    {
        // Players for whom m_5833_ returns true are skipped, neither sampled nor marked.
        if (p.m_5833_()) return;
        Rules rules = RulesStore.get();
        TrailStore.get(p.f_8924_).record(p.m_20148_(), now, dim(p.m_9236_()), p.m_20185_(), p.m_20186_(), p.m_20189_());
        // Exploration uses m_20188_ for height, unlike the m_20186_ recorded in the trail, and
        // marks within rules.cave.exploreRadius.
        Exploration.get(p.m_284548_()).mark(p.m_20148_(), p.m_20185_(), p.m_20188_(), p.m_20189_(),
            rules.cave.exploreRadius);
    }

    private static void onServerTick(TickEvent.ServerTickEvent e)
    {
        // Only the END phase runs, so this work happens once per server tick.
        if (e.phase != TickEvent.Phase.END) return;
        net.minecraft.server.MinecraftServer server = e.getServer();
        long now = now(server);
        Rules rules = RulesStore.get();
        int tick = server.m_129921_();

        // Sampling runs on ticks divisible by sampleTicks; with 10, ticks 0, 10, 20 and so on
        // record every online player.
        if (tick % rules.trails.sampleTicks == 0)
            for (ServerPlayer p : server.m_6846_().m_11314_()) track(p, now);

        Supplies.get(server).tick(server);
        ViewSessions.tick(server);

        if (tick % 20 == 0)
        {
            // Retention in ticks: 30 minutes gives 30 * 60 * 20 = 36000, and the long literal
            // keeps the product in long arithmetic.
            TrailStore.get(server).prune(now, rules.trails.retentionMinutes * 60L * 20);
            Markers.get(server).expire(now);
            Sync.markersChanged(server);
            Parties parties = Parties.get(server);
            // Party data goes to all online players only when the version changed since the last
            // check, and the new version is stored first.
            if (parties.version() != partyVersion)
            {
                partyVersion = parties.version();
                server.m_6846_().m_11314_().forEach(Sync::party);
            }
        }
        // At 20 ticks per second this flushes the audit log every ten seconds.
        if (tick % 200 == 0) AuditLog.flush();
    }
}
