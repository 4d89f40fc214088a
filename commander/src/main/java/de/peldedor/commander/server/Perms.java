/*
 * Computes a player's effective rights by combining the admin test with party-leader status and
 * the per-feature Access rules held in RulesStore. Each can* check reads the current Rules, and
 * most pass the player's m_36316_ name, m_20149_ value, admin flag and leader flag into
 * Access.allows. toClient gathers those results plus raw rule thresholds into one NBT tag so the
 * client can show or hide features.
 */
package de.peldedor.commander.server;

import de.peldedor.commander.Config;
import de.peldedor.commander.party.Parties;
import de.peldedor.commander.rules.Access;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;

import net.minecraft.server.level.ServerPlayer;

/** Effective permissions: admin override + party-leader access, resolved server-side. */
public final class Perms
{
    private Perms() {}

    public static boolean isAdmin(ServerPlayer p)
    {
        int level;
        boolean owner;
        try
        {
            level = Config.ADMIN_LEVEL.get();
            owner = Config.ADMIN_OWNER.get();
        }
        catch (RuntimeException early)
        {
            // config not available: fall back to defaults
            level = 2;
            owner = true;
        }
        // If m_20310_ accepts the configured level the player is admin at once; otherwise owner
        // mode must be on and the server's m_7779_ must accept the player's m_36316_ value.
        if (p.m_20310_(level)) return true;
        return owner && p.f_8924_.m_7779_(p.m_36316_());
    }

    public static boolean allows(Access access, ServerPlayer p)
    {
        // Leader status is looked up in Parties by the player's m_20148_ id on each call, and
        // isAdmin is evaluated every time as well.
        return access.allows(p.m_36316_().getName(), p.m_20149_(), isAdmin(p),
            Parties.get(p.f_8924_).isLeader(p.m_20148_()));
    }

    public static boolean canView(ServerPlayer p) { return allows(RulesStore.get().view.access, p); }

    public static Rules.CaveMode caveMode(ServerPlayer p)
    {
        Rules r = RulesStore.get();
        // A player passing cave.fullAccess always gets FULL; everyone else gets whatever mode the
        // rules configure.
        return allows(r.cave.fullAccess, p) ? Rules.CaveMode.FULL : r.cave.mode;
    }

    public static boolean canSupply(ServerPlayer p)
    {
        Rules r = RulesStore.get();
        // Supply needs access plus at least one source; with both source flags off it rests on
        // canBuy, so a player without buy rights gets false.
        return allows(r.supply.access, p) && (r.supply.fromInventory || r.supply.fromDispenser || canBuy(p));
    }

    public static boolean canCourier(ServerPlayer p)
    {
        Rules r = RulesStore.get();
        // The enabled flag short-circuits, so the Access rule is not consulted while couriers are
        // off.
        return r.courier.enabled && allows(r.courier.access, p);
    }

    public static boolean canBuy(ServerPlayer p)
    {
        Rules r = RulesStore.get();
        return r.buy.enabled && allows(r.buy.access, p);
    }

    /**
     * Marker placement shares the view permission, so changing view access changes both.
     */
    public static boolean canPlaceMarkers(ServerPlayer p) { return canView(p); }

    /** What the client needs to show/hide features: effective flags, thresholds and limits. */
    public static net.minecraft.nbt.CompoundTag toClient(ServerPlayer p)
    {
        Rules r = RulesStore.get();
        net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
        t.m_128379_("view", canView(p));
        t.m_128359_("cave", caveMode(p).name());
        t.m_128379_("supply", canSupply(p));
        t.m_128379_("inventory", r.supply.fromInventory);
        // Reported true only when the rule enables dispensers and BaseDispenserCompat reports
        // available, whereas canSupply checks the rule flag alone.
        t.m_128379_("dispenser", r.supply.fromDispenser && de.peldedor.commander.compat.BaseDispenserCompat.available());
        t.m_128379_("courier", canCourier(p));
        t.m_128379_("buy", canBuy(p));
        t.m_128379_("free", r.buy.free);
        t.m_128379_("admin", isAdmin(p));
        t.m_128379_("everyone", r.partyMode == Rules.PartyMode.EVERYONE);
        // Numbers are sent as raw rule values in the units their names give (seconds, minutes,
        // chunks), so the client must read them the same way.
        t.m_128405_("delay", r.supply.delaySeconds);
        t.m_128405_("cooldown", r.supply.cooldownSeconds);
        t.m_128405_("maxItems", r.supply.maxItems);
        t.m_128405_("maxStacks", r.supply.maxStacks);
        t.m_128405_("lock", r.supply.lockSeconds);
        t.m_128405_("retention", r.trails.retentionMinutes);
        t.m_128405_("radius", r.view.radiusChunks);
        t.m_128405_("markerLife", r.markers.lifetimeSeconds);
        t.m_128405_("maxMarkers", r.markers.maxPerPlayer);
        t.m_128405_("maxRoute", r.markers.maxRoutePoints);
        return t;
    }
}
