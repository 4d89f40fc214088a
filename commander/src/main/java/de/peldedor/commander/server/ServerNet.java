/*
 * Handles client requests on the server, each identified by a kind string with an NBT payload, and
 * routes them to the view, marker, party, supply, shop, audit and admin code. handle reads the
 * server and a game-time value once per message. Each case checks permissions or input where it
 * needs to, calls the owning store, and answers the sender with a toast or an event. Affected
 * players then get fresh state through Sync. Rules, shop data and audit results travel as JSON
 * compressed by gzip, and incoming admin JSON is read back with gunzip. Unknown kinds reach an
 * empty default and are ignored.
 */
package de.peldedor.commander.server;

import de.peldedor.commander.audit.AuditLog;
import de.peldedor.commander.compat.BaseDispenserCompat;
import de.peldedor.commander.compat.Xaero;
import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.MarkerType;
import de.peldedor.commander.marker.Markers;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.party.Parties;
import de.peldedor.commander.preset.RoutePresetType;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.shop.Shop;
import de.peldedor.commander.shop.ShopEntry;
import de.peldedor.commander.shop.ShopStore;
import de.peldedor.commander.supply.Supplies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ServerNet {

    private ServerNet() {
    }

    /**
     * Entry point for every client message. now is read once and passed as the placement time for
     * markers and routes.
     */
    public static void handle(ServerPlayer player, String kind, CompoundTag tag) {
        MinecraftServer server = player.f_8924_;
        long now = server.m_129783_().m_46467_();
        switch (kind) {
            // On handshake, record the client's xaero flag, then send permissions, party and
            // markers so the client starts from current state.
            case "hello" -> {
                Xaero.setUser(player.m_20148_(), tag.m_128471_("xaero"));
                Sync.perms(player);
                Sync.party(player);
                Sync.markers(player);
            }
            case "view.open" -> {
                // A player who is not allowed to view gets a view.denied event instead of a
                // session, and no state is sent.
                if (!Perms.canView(player)) {
                    Net.event(player, "view.denied", new CompoundTag());
                    return;
                }
                // The follow target is optional. Without a follow entry null is passed, and only
                // the coordinates and dimension describe the view.
                ViewSessions.open(player, tag.m_128403_("follow") ? tag.m_128342_("follow") : null,
                        tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"), tag.m_128461_("dim"));
                // Permissions, party and markers are resent after the session opens, so the view
                // starts from current data.
                Sync.perms(player);
                Sync.party(player);
                Sync.markers(player);
            }
            case "view.focus" -> ViewSessions.focus(player,
                    tag.m_128403_("follow") ? tag.m_128342_("follow") : null,
                    tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"), tag.m_128461_("dim"));
            case "view.close" -> ViewSessions.close(player.m_20148_());
            case "marker.place" -> {
                Markers markers = Markers.get(server);
                // place returns a message Component on failure and null on success.
                MarkerType type = MarkerType.byId(tag.m_128451_("type"));
                Component err = markers.place(player, type, tag.m_128461_("dim"),
                        tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"), tag.m_128461_("label"), now);
                if (err != null) {
                    Net.toast(player, err, false);
                    return;
                }
                // The new marker is read back from markers.lastPlaced, so this must run right
                // after a successful place.
                announce(player, markers.lastPlaced);
            }
            case "route.place" -> {
                List<float[]> pts = new ArrayList<>();
                // Points arrive as a flat int array in which each triple holds the raw bits of the
                // x, y and z floats. A trailing incomplete triple is dropped and at most 1024
                // points are kept. For example, a 7-int array yields two points and ignores the
                // last int.
                int[] raw = tag.m_128465_("points");
                for (int i = 0; i + 2 < raw.length && pts.size() < 1024; i += 3)
                    pts.add(new float[]{Float.intBitsToFloat(raw[i]), Float.intBitsToFloat(raw[i + 1]),
                            Float.intBitsToFloat(raw[i + 2])});
                Component err = Markers.get(server).placeRoute(player, tag.m_128461_("dim"), pts,
                        tag.m_128451_("color"), tag.m_128461_("label"), now);
                if (err != null) {
                    Net.toast(player, err, false);
                    return;
                }
                // Only online group members other than the sender get the route notice and the
                // route sound.
                for (UUID id : Parties.get(server).membersOf(server, player.m_20148_())) {
                    ServerPlayer other = Players.get(server, id);
                    if (other != null && other != player) {
                        other.m_5661_(Component.m_237110_("marker.rkdcommander.route_new",
                                player.m_36316_().getName()), true);
                        Net.sound(other, "route");
                    }
                }
            }
            case "marker.remove" -> {
                // Only failures are reported; a successful removal sends nothing here.
                Component err = Markers.get(server).remove(player, tag.m_128451_("id"));
                if (err != null) Net.toast(player, err, false);
            }
            case "markers.apply" -> {
                // When relative is set, the player's position is passed along with the payload,
                // otherwise null. All returned messages are toasted with the success flag set.
                List<Component> res = RoutePresetType.applyPayload(player, tag.m_128469_("payload"),
                        tag.m_128471_("relative") ? player.m_20182_() : null);
                Net.toast(player, res, true);
            }
            case "party.invite" -> {
                // The target is looked up by name among online players, and a null result is
                // reported as offline.
                ServerPlayer target = server.m_6846_().m_11255_(tag.m_128461_("name"));
                if (target == null) {
                    Net.toast(player, Component.m_237115_("party.rkdcommander.result.offline"), false);
                    return;
                }
                Parties.Result result = Parties.get(server).invite(player, target);
                partyResult(player, result);
                // Only a successful invite messages the target and refreshes the party state of
                // both players, so the target sees the pending invite.
                if (result == Parties.Result.OK) {
                    target.m_213846_(Component.m_237110_("party.rkdcommander.invited",
                            player.m_36316_().getName()));
                    Sync.party(target);
                    Sync.party(player);
                }
            }
            case "party.accept" -> {
                Parties.Result result = Parties.get(server).accept(player);
                partyResult(player, result);
                if (result == Parties.Result.OK) {
                    // Accepting changes membership, so the whole group's party view, this player's
                    // markers and every player's permissions are refreshed.
                    Sync.partyGroup(server, player.m_20148_());
                    Sync.markers(player);
                    Sync.permsAll(server);
                }
            }
            case "party.decline" -> {
                Parties.get(server).decline(player);
                Sync.party(player);
            }
            case "party.leave" -> {
                // Members are captured before leaving, so the former teammates can still be found
                // and refreshed after the group changes.
                List<UUID> before = Parties.get(server).membersOf(server, player.m_20148_());
                Parties.Result result = Parties.get(server).leave(player.m_20148_());
                partyResult(player, result);
                for (UUID id : before) {
                    ServerPlayer other = Players.get(server, id);
                    if (other != null) {
                        Sync.party(other);
                        Sync.markers(other);
                    }
                }
                // Permissions are resent to all online players after every leave attempt, whatever
                // the result.
                Sync.permsAll(server);
            }
            case "party.kick" -> {
                // A kick without an id is ignored with no reply.
                if (!tag.m_128403_("id")) return;
                // As with leave, the member list is taken before the kick so the removed player is
                // refreshed too.
                List<UUID> before = Parties.get(server).membersOf(server, player.m_20148_());
                Parties.Result result = Parties.get(server).kick(player.m_20148_(), tag.m_128342_("id"));
                partyResult(player, result);
                for (UUID id : before) {
                    ServerPlayer other = Players.get(server, id);
                    if (other != null) {
                        Sync.party(other);
                        Sync.markers(other);
                    }
                }
            }
            case "supply.request" -> supplyRequest(player, tag);
            case "supply.stock" -> {
                CompoundTag out = new CompoundTag();
                // Stock is fetched only when the player may request supplies and the rules enable
                // drawing from the dispenser. Otherwise remote is false and the item list stays
                // empty.
                List<BaseDispenserCompat.Stored> stock = Perms.canSupply(player)
                        && RulesStore.get().supply.fromDispenser
                        ? BaseDispenserCompat.stock(player) : null;
                out.m_128379_("remote", stock != null);
                ListTag list = new ListTag();
                if (stock != null) {
                    for (BaseDispenserCompat.Stored stored : stock) {
                        // Only the first 600 stored stacks are sent.
                        if (list.size() >= 600) break;
                        // Each entry is the stack's saved NBT with its count added under n.
                        CompoundTag entry = stored.key().m_41739_(new CompoundTag());
                        entry.m_128356_("n", stored.count());
                        list.add(entry);
                    }
                }
                out.m_128365_("items", list);
                Net.event(player, "supply.stock", out);
            }
            case "shop.get" -> sendShop(player);
            case "admin.get" -> {
                // Admin cases answer a missing permission with a permission toast. admin.audit
                // instead drops the request with no reply.
                if (!Perms.isAdmin(player)) {
                    Net.toast(player, Component.m_237115_("admin.rkdcommander.error.permission"), false);
                    return;
                }
                CompoundTag out = new CompoundTag();
                out.m_128382_("rules", gzip(RulesStore.get().toJson()));
                out.m_128382_("shop", gzip(ShopStore.get().toJson()));
                Net.event(player, "admin", out);
            }
            case "admin.rules" -> {
                if (!Perms.isAdmin(player)) {
                    Net.toast(player, Component.m_237115_("admin.rkdcommander.error.permission"), false);
                    return;
                }
                // saveRules returns an empty list on success. An empty result therefore shows the
                // saved toast as success, and otherwise the errors are shown as a failure.
                List<Component> errors = saveRules(player, gunzip(tag.m_128463_("json")));
                Net.toast(player, errors.isEmpty()
                        ? List.of(Component.m_237115_("admin.rkdcommander.saved_rules")) : errors, errors.isEmpty());
            }
            case "admin.shop" -> {
                if (!Perms.isAdmin(player)) {
                    Net.toast(player, Component.m_237115_("admin.rkdcommander.error.permission"), false);
                    return;
                }
                // Same flow as admin.rules, with the shop validation errors shown on failure.
                List<Component> errors = saveShop(player, gunzip(tag.m_128463_("json")));
                Net.toast(player, errors.isEmpty()
                        ? List.of(Component.m_237115_("admin.rkdcommander.saved_shop")) : errors, errors.isEmpty());
            }
            case "admin.audit" -> {
                if (!Perms.isAdmin(player)) return;
                AuditLog.Kind kindFilter = null;
                try {
                    // An empty or unrecognised kind leaves kindFilter null, so entries of every
                    // kind are queried.
                    if (!tag.m_128461_("kind").isEmpty()) kindFilter = AuditLog.Kind.valueOf(tag.m_128461_("kind"));
                } catch (IllegalArgumentException ignored) {
                }
                // At most 300 matching entries are sent, and total carries the full log size
                // alongside them.
                List<AuditLog.Entry> entries = AuditLog.query(tag.m_128461_("filter"), kindFilter, 300);
                CompoundTag out = new CompoundTag();
                out.m_128382_("json", gzip(Rules.GSON.toJson(entries)));
                out.m_128405_("total", AuditLog.size());
                Net.event(player, "audit", out);
            }
            default -> {
            }
        }
    }

    /**
     * Builds the message key by lowercasing the result's enum name; for example OK becomes
     * party.rkdcommander.result.ok. Only OK is toasted as success.
     */
    private static void partyResult(ServerPlayer player, Parties.Result result) {
        Net.toast(player, Component.m_237115_("party.rkdcommander.result." + result.name().toLowerCase(Locale.ROOT)),
                result == Parties.Result.OK);
    }

    /**
     * Informs every online member of the placer's group of a new marker. Each member, the placer
     * included, gets a ping event. All but the placer get a chat line with the owner, type,
     * floored coordinates and distance. When xaeroShare is on, the marker is also shared through
     * Xaero, labelled with its own label or else the localised type name.
     */
    private static void announce(ServerPlayer player, Marker marker) {
        MinecraftServer server = player.f_8924_;
        boolean xaero = RulesStore.get().markers.xaeroShare;
        String typeName = Component.m_237115_("marker.rkdcommander.type."
                + marker.type.name().toLowerCase(Locale.ROOT)).getString();
        for (UUID id : Parties.get(server).membersOf(server, player.m_20148_())) {
            ServerPlayer other = Players.get(server, id);
            if (other == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("id", marker.id);
            tag.m_128405_("type", marker.type.ordinal());
            tag.m_128359_("from", marker.ownerName);
            Net.event(other, "ping", tag);
            if (other != player) {
                // Distance is the rounded-down straight-line distance when the member's dimension
                // id string equals marker.dim, and -1 otherwise, which prints as ?. For example, a
                // squared distance of 150 gives 12.
                int dist = other.m_9236_().m_46472_().m_135782_().toString().equals(marker.dim)
                        ? (int) Math.sqrt(other.m_20275_(marker.x, marker.y, marker.z)) : -1;
                other.m_213846_(Component.m_237110_("marker.rkdcommander.chat",
                        Component.m_237113_(marker.ownerName).m_130940_(ChatFormatting.AQUA),
                        Component.m_237115_("marker.rkdcommander.type."
                                        + marker.type.name().toLowerCase(Locale.ROOT))
                                .m_130938_(s -> s.m_178520_(marker.type.color)),
                        (int) Math.floor(marker.x), (int) Math.floor(marker.y), (int) Math.floor(marker.z),
                        dist < 0 ? "?" : String.valueOf(dist)));
            }
            if (xaero) Xaero.share(other, marker, marker.label.isEmpty() ? typeName : marker.label);
        }
    }

    /**
     * Builds a supply request from the tag and passes it to Supplies. A missing recipient, or a
     * source or method name that is not an enum constant, ends the call without any reply.
     */
    private static void supplyRequest(ServerPlayer player, CompoundTag tag) {
        if (!tag.m_128403_("recipient")) return;
        Supplies.Source source;
        Supplies.Method method;
        try {
            source = Supplies.Source.valueOf(tag.m_128461_("source"));
            method = Supplies.Method.valueOf(tag.m_128461_("method"));
        } catch (IllegalArgumentException ex) {
            return;
        }
        List<Supplies.Line> lines = new ArrayList<>();
        // Lines are read as a list of compound tags (NBT type 10). Each line holds slot, item key,
        // count and entry.
        for (Tag element : tag.m_128437_("lines", 10)) {
            CompoundTag line = (CompoundTag) element;
            ItemStack key = ItemStack.m_41712_(line.m_128469_("key"));
            lines.add(new Supplies.Line(line.m_128451_("slot"), key, line.m_128451_("count"),
                    line.m_128461_("entry")));
        }
        Supplies.Result result = Supplies.get(player.f_8924_).request(player,
                new Supplies.Request(tag.m_128342_("recipient"), source, method, lines));
        // The result is reported twice: as toast messages, and as a supply.result event carrying
        // the ok flag.
        Net.toast(player, result.messages(), result.ok());
        CompoundTag out = new CompoundTag();
        out.m_128379_("ok", result.ok());
        Net.event(player, "supply.result", out);
        // A successful shop request resends the shop so the bought counts and levels shown are
        // current.
        if (result.ok() && source == Supplies.Source.SHOP) sendShop(player);
    }

    /**
     * Sends the whole shop as gzipped JSON together with this player's counts bought today, listed
     * only for entries with a count above zero, plus the player's levels value.
     */
    public static void sendShop(ServerPlayer player) {
        CompoundTag out = new CompoundTag();
        Shop shop = ShopStore.get();
        out.m_128382_("json", gzip(shop.toJson()));
        CompoundTag bought = new CompoundTag();
        for (ShopEntry entry : shop.entries) {
            int count = ShopStore.boughtToday(player.m_20148_(), entry.id);
            if (count > 0) bought.m_128405_(entry.id, count);
        }
        out.m_128365_("bought", bought);
        out.m_128405_("levels", player.f_36078_);
        Net.event(player, "shop", out);
    }

    /**
     * Parses and installs new rules, checking admin permission itself. A parse failure returns one
     * error carrying the exception message and leaves the current rules in place. On success the
     * save is audited. View sessions are reset only if cave mode or party mode changed.
     * Permissions, party and markers are then resent to every online player.
     */
    public static List<Component> saveRules(ServerPlayer player, String json) {
        if (!Perms.isAdmin(player)) return List.of(Component.m_237115_("admin.rkdcommander.error.permission"));
        Rules next;
        try {
            next = Rules.fromJson(json);
        } catch (RuntimeException ex) {
            return List.of(Component.m_237110_("admin.rkdcommander.error.json", String.valueOf(ex.getMessage())));
        }
        // The previous rules are kept only to compare their modes with the new ones.
        Rules before = RulesStore.get();
        RulesStore.set(player.f_8924_, next);
        AuditLog.add(AuditLog.Kind.RULES, player.m_36316_().getName(), "", "", "", "", "", "rules saved");
        if (before.cave.mode != next.cave.mode || before.partyMode != next.partyMode)
            ViewSessions.resetAll();
        Sync.permsAll(player.f_8924_);
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            Sync.party(other);
            Sync.markers(other);
        }
        return List.of();
    }

    /**
     * Parses and validates a shop. If validation reports errors, at most the first 8 are returned
     * and nothing is stored. Otherwise the shop replaces the current one, the save is audited with
     * its offer count, and every online player gets a shop.changed event.
     */
    public static List<Component> saveShop(ServerPlayer player, String json) {
        if (!Perms.isAdmin(player)) return List.of(Component.m_237115_("admin.rkdcommander.error.permission"));
        Shop next;
        try {
            next = Shop.fromJson(json);
        } catch (RuntimeException ex) {
            return List.of(Component.m_237110_("admin.rkdcommander.error.json", String.valueOf(ex.getMessage())));
        }
        List<Component> errors = next.validate();
        if (!errors.isEmpty()) return errors.size() > 8 ? errors.subList(0, 8) : errors;
        ShopStore.set(next);
        AuditLog.add(AuditLog.Kind.SHOP, player.m_36316_().getName(), "", "", "", next.entries.size() + " offers", "",
                "shop saved");
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_())
            Net.event(other, "shop.changed", new CompoundTag());
        return List.of();
    }

    /**
     * Compresses the text as UTF-8. The gzip stream is closed before the buffer is read so that
     * its trailer is written. An IOException yields an empty array.
     */
    public static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
                zip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException ex) {
            return new byte[0];
        }
    }

    /**
     * Decompresses at most 4 * 1024 * 1024 = 4,194,304 bytes, and any further output is not read.
     * Invalid gzip or a read failure gives an empty string.
     */
    public static String gunzip(byte[] bytes) {
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] data = zip.readNBytes(4 * 1024 * 1024);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            return "";
        }
    }
}
