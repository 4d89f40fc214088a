package de.peldedor.commander.supply;

import de.peldedor.commander.audit.AuditLog;
import de.peldedor.commander.compat.BaseDispenserCompat;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.party.Parties;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.server.Perms;
import de.peldedor.commander.server.Players;
import de.peldedor.commander.shop.Pricing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * All supply state: pending deliveries, the server-wide id counter, per-player
 * cooldowns, and the dispatcher that actually hands a delivery to the world.
 *
 * <p>A delivery is always created in <b>pending</b> state. Nothing spawns at
 * request time; the dispatch happens in {@link #tick} once the delay has
 * elapsed. The due time is a world gametick persisted on the delivery, so a
 * restart keeps pending deliveries and their due times.
 *
 * <p>The items of a delivery are stored as full stacks and handed to the
 * crate or courier exactly as taken.
 */
public final class Supplies extends SavedData {

    public static final String NAME = "rkdcommander_supplies";

    /** Where the items come from; chosen by the client, gated by the rules. */
    public enum Source {
        /** Pull directly out of the foreman's inventory slots. */
        INVENTORY,
        /** Pull out of the base dispenser stock. */
        DISPENSER,
        /** Bought fresh from the shop — payment is taken, nothing is pulled. */
        SHOP
    }

    /** How the delivery is dispatched; gated by the rules. */
    public enum Method {
        DROP,
        COURIER
    }

    /** One requested stack. The slot index + key pair is the inventory token. */
    public record Line(int slot, ItemStack key, int count, String entryId) {}

    public record Request(UUID recipient, Source source, Method method, List<Line> lines) {}

    /** {@code deliveryId} is the id of the delivery just created (0 on failure). */
    public record Result(boolean ok, List<Component> messages, int deliveryId) {
        static Result fail(Component c) {
            return new Result(false, List.of(c), 0);
        }
    }

    /** Everything queued or in transit that belongs to one delivery. */
    public static final class Delivery {
        public int id;
        public UUID sender;
        public String senderName = "";
        public UUID recipient;
        public String recipientName = "";
        public Method method = Method.DROP;
        public Source source = Source.INVENTORY;
        public final List<ItemStack> items = new ArrayList<>();
        /** Gametick at or after which this becomes dispatchable. */
        public long dueAt;
        public int color;

        public int count() {
            int n = 0;
            for (ItemStack s : items) n += s.m_41613_();
            return n;
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", id);
            t.m_128362_("sender", sender);
            t.m_128359_("senderName", senderName);
            t.m_128362_("recipient", recipient);
            t.m_128359_("recipientName", recipientName);
            t.m_128359_("method", method.name());
            t.m_128359_("source", source.name());
            ListTag list = new ListTag();
            items.forEach(s -> list.add(s.m_41739_(new CompoundTag())));
            t.m_128365_("items", list);
            t.m_128356_("due", dueAt);
            t.m_128405_("color", color);
            return t;
        }

        static Delivery load(CompoundTag t) {
            Delivery d = new Delivery();
            d.id = t.m_128451_("id");
            d.sender = t.m_128342_("sender");
            d.senderName = t.m_128461_("senderName");
            d.recipient = t.m_128342_("recipient");
            d.recipientName = t.m_128461_("recipientName");
            try {
                // An unknown name leaves the defaults, DROP and INVENTORY. Because both share one
                // try, a bad method name also skips reading the source.
                d.method = Method.valueOf(t.m_128461_("method"));
                d.source = Source.valueOf(t.m_128461_("source"));
            } catch (IllegalArgumentException ignored) {
            }
            for (Tag it : t.m_128437_("items", 10)) {
                ItemStack s = ItemStack.m_41712_((CompoundTag) it);
                // Empty stacks are dropped when loading, so a loaded delivery holds only non-empty
                // stacks.
                if (!s.m_41619_()) d.items.add(s);
            }
            d.dueAt = t.m_128454_("due");
            d.color = t.m_128451_("color");
            return d;
        }
    }

    private final List<Delivery> pending = new ArrayList<>();
    private int nextId = 1;

    /** playerUuid → gametick of the last send, for the cooldown. */
    private final Map<UUID, Long> lastSent = new HashMap<>();

    public static Supplies get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(Supplies::load, Supplies::new, NAME);
    }

    public List<Delivery> pending() {
        return pending;
    }

    /** Forgets all send cooldowns; they are never persisted. */
    public void clearCooldowns() {
        lastSent.clear();
    }

    public Result request(ServerPlayer sender, Request req) {
        MinecraftServer server = sender.f_8924_;
        Rules rules = RulesStore.get();
        long now = server.m_129783_().m_46467_();

        if (!Perms.canSupply(sender))
            return Result.fail(Component.m_237115_("supply.rkdcommander.error.permission"));

        // Source and method are independently permissioned and independently ruled.
        switch (req.source()) {
            case INVENTORY -> {
                if (!rules.supply.fromInventory)
                    return Result.fail(Component.m_237115_("supply.rkdcommander.error.source"));
            }
            case DISPENSER -> {
                if (!rules.supply.fromDispenser || !BaseDispenserCompat.available())
                    return Result.fail(Component.m_237115_("supply.rkdcommander.error.source"));
            }
            case SHOP -> { if (!Perms.canBuy(sender)) return Result.fail(Component.m_237115_("supply.rkdcommander.error.buy_permission")); }
        }
        if (req.method() == Method.COURIER && !Perms.canCourier(sender))
            return Result.fail(Component.m_237115_("supply.rkdcommander.error.courier"));

        ServerPlayer recipient = Players.get(server, req.recipient());
        if (recipient == null)
            return Result.fail(Component.m_237115_("supply.rkdcommander.error.offline"));

        // Recipient must be one of the foreman's companions (same player group).
        var parties = Parties.get(server);
        if (!parties.sameGroup(sender.m_20148_(), recipient.m_20148_()))
            return Result.fail(Component.m_237115_("supply.rkdcommander.error.not_party"));

        if (recipient.m_9236_() != sender.m_9236_() && !rules.supply.crossDimension)
            return Result.fail(Component.m_237115_("supply.rkdcommander.error.dimension"));
        // A max distance of 0 or less turns this check off. It also only applies within one
        // dimension, since cross-dimension sends were gated above.
        if (rules.supply.maxDistance > 0
                && recipient.m_9236_() == sender.m_9236_()
                && recipient.m_20270_(sender) > rules.supply.maxDistance)
            return Result.fail(Component.m_237110_("supply.rkdcommander.error.distance", rules.supply.maxDistance));

        Long last = lastSent.get(sender.m_20148_());
        // Cooldown is kept in gameticks. Remaining seconds are rounded up: with 5 s (100 ticks)
        // and 30 ticks elapsed, (100 − 30 + 19) / 20 = 4, so 3.5 s shows as 4. The cooldown is
        // skipped when the sender's check on the right is true.
        if (last != null && now - last < rules.supply.cooldownSeconds * 20L && !sender.m_7500_())
            return Result.fail(Component.m_237110_("supply.rkdcommander.error.cooldown",
                    (rules.supply.cooldownSeconds * 20L - (now - last) + 19) / 20));

        // A request must have 1–64 lines. Both empty and oversized requests get the same "empty"
        // error.
        if (req.lines().isEmpty() || req.lines().size() > 64)
            return Result.fail(Component.m_237115_("supply.rkdcommander.error.empty"));

        // Resolve the items for this delivery. Inventory and dispenser re-verify
        // their token; shop resolves live entries and takes the payment here.
        String cost = "";
        List<ItemStack> items;
        switch (req.source()) {
            case INVENTORY -> {
                // Check and pull are separate steps. A failed check returns before any item leaves
                // the inventory.
                Result check = checkInventory(sender, req.lines(), rules);
                if (check != null) return check;
                items = takeInventory(sender, req.lines());
            }
            case DISPENSER -> {
                Result check = checkDispenser(sender, req.lines(), rules);
                if (check != null) return check;
                items = new ArrayList<>();
                for (Line l : req.lines()) {
                    int left = l.count();
                    while (left > 0) {
                        // Pulls at most one max-size stack per call. If stock runs out mid-line,
                        // the delivery keeps what was pulled so far. The request fails only if
                        // nothing at all came out.
                        ItemStack got = BaseDispenserCompat.extract(sender, l.key(), Math.min(left, l.key().m_41741_()));
                        if (got.m_41619_()) break; // stock ran out meanwhile — stop here
                        left -= got.m_41613_();
                        items.add(got);
                    }
                }
                if (items.isEmpty())
                    return Result.fail(Component.m_237115_("supply.rkdcommander.error.dispenser_empty"));
            }
            default -> {
                List<Pricing.Line> order = new ArrayList<>();
                for (Line l : req.lines()) order.add(new Pricing.Line(l.entryId() == null ? "" : l.entryId(), l.count()));
                Pricing.Quote q = Pricing.quote(sender, order);
                if (!q.ok()) return new Result(false, q.errors, 0);
                // For the shop, limits are checked before payment. A rejected order is never
                // charged.
                Result limits = checkLimits(q.items, rules);
                if (limits != null) return limits;
                if (!Pricing.pay(sender, q))
                    return Result.fail(Component.m_237115_("supply.rkdcommander.error.payment"));
                items = q.items;
                // The cost text is "free" when the buy rule says so, otherwise the quote's own
                // text. It only goes to the audit log.
                cost = rules.buy.free ? "free" : q.costText();
            }
        }

        Delivery d = new Delivery();
        // Ids come from a server-wide counter that is saved with the pending list. Ids are not
        // reused across restarts.
        d.id = nextId++;
        d.sender = sender.m_20148_();
        d.senderName = sender.m_36316_().getName();
        d.recipient = recipient.m_20148_();
        d.recipientName = recipient.m_36316_().getName();
        d.method = req.method();
        d.source = req.source();
        d.items.addAll(items);
        // Due time in gameticks: a 10 s delay sent at tick 1000 becomes due at tick 1200.
        // Persisting this tick lets the wait survive a restart.
        d.dueAt = now + rules.supply.delaySeconds * 20L;
        d.color = parties.colorOf(sender.m_20148_());
        pending.add(d);
        // The cooldown starts only after a successful send. Any earlier failure leaves it
        // untouched.
        lastSent.put(sender.m_20148_(), now);
        m_77762_();

        String summary = summary(items);
        AuditLog.add(req.source() == Source.SHOP ? AuditLog.Kind.BUY : AuditLog.Kind.SUPPLY,
                d.senderName, d.recipientName, req.source().name(), req.method().name(), summary, cost, "#" + d.id);
        notify(server, d, "incoming", null);
        recipient.m_213846_(Component.m_237110_("supply.rkdcommander.incoming",
                d.senderName, summary, rules.supply.delaySeconds));
        if (recipient != sender) Net.sound(recipient, "incoming");
        return new Result(true, List.of(Component.m_237110_("supply.rkdcommander.sent", summary, d.recipientName)), d.id);
    }

    /** Item-count rules shared by all three sources. Null = within limits. */
    private static Result checkLimits(List<ItemStack> stacks, Rules rules) {
        int total = 0;
        for (ItemStack s : stacks) total += s.m_41613_();
        if (total > rules.supply.maxItems)
            return Result.fail(Component.m_237110_("supply.rkdcommander.error.max_items", rules.supply.maxItems));
        if (stacks.size() > rules.supply.maxStacks)
            return Result.fail(Component.m_237110_("supply.rkdcommander.error.max_stacks", rules.supply.maxStacks));
        return null;
    }

    /**
     * Verify an inventory request against the live inventory. Armor slots
     * (36–39) are never supplied. Returns a failure, or {@code null} when the
     * request is valid; nothing is removed here.
     */
    @Nullable
    private static Result checkInventory(ServerPlayer sender, List<Line> lines, Rules rules) {
        Inventory inv = sender.m_150109_();
        // Consolidate per slot first so two lines can never claim the same stack.
        Map<Integer, Integer> perSlot = new LinkedHashMap<>();
        for (Line l : lines) {
            // Slots outside the inventory, slots 36–39 and non-positive counts all fail as
            // "changed". The client token no longer matches.
            if (l.slot() < 0 || l.slot() >= inv.m_6643_()
                    || (l.slot() >= 36 && l.slot() < 40) || l.count() <= 0)
                return Result.fail(Component.m_237115_("supply.rkdcommander.error.changed"));
            perSlot.merge(l.slot(), l.count(), Integer::sum);
            ItemStack in = inv.m_8020_(l.slot());
            // Each line's key must still match the live stack in its slot. A moved or swapped item
            // fails here before anything is taken.
            if (in.m_41619_() || !ItemStack.m_150942_(in, l.key()))
                return Result.fail(Component.m_237115_("supply.rkdcommander.error.changed"));
        }
        List<ItemStack> preview = new ArrayList<>();
        for (var e : perSlot.entrySet()) {
            ItemStack in = inv.m_8020_(e.getKey());
            // The summed count of all lines for a slot must fit in that stack. Two lines of 40
            // against a stack of 64 fail even though each fits alone.
            if (e.getValue() > in.m_41613_())
                return Result.fail(Component.m_237115_("supply.rkdcommander.error.changed"));
            // A copy with the requested count, used only for the limit check. The inventory is not
            // touched until the pull below.
            preview.add(in.m_255036_(e.getValue()));
        }
        return checkLimits(preview, rules);
    }

    /** The actual pull. Preconditions were verified by {@link #checkInventory}. */
    private static List<ItemStack> takeInventory(ServerPlayer sender, List<Line> lines) {
        Inventory inv = sender.m_150109_();
        Map<Integer, Integer> perSlot = new LinkedHashMap<>();
        for (Line l : lines) perSlot.merge(l.slot(), l.count(), Integer::sum);
        List<ItemStack> out = new ArrayList<>();
        for (var e : perSlot.entrySet()) {
            ItemStack taken = inv.m_7407_(e.getKey(), e.getValue());
            if (!taken.m_41619_()) out.add(taken);
        }
        inv.m_6596_();
        sender.f_36096_.m_38946_();
        return out;
    }

    /** Dispenser availability + stock check (no extraction). Null = fine. */
    @Nullable
    private static Result checkDispenser(ServerPlayer sender, List<Line> lines, Rules rules) {
        List<BaseDispenserCompat.Stored> stock = BaseDispenserCompat.stock(sender);
        if (stock == null)
            return Result.fail(Component.m_237115_("supply.rkdcommander.error.no_remote"));
        List<ItemStack> preview = new ArrayList<>();
        for (Line l : lines) {
            if (l.key().m_41619_() || l.count() <= 0)
                return Result.fail(Component.m_237115_("supply.rkdcommander.error.changed"));
            long have = 0;
            for (BaseDispenserCompat.Stored s : stock)
                if (ItemStack.m_150942_(s.key(), l.key())) have += s.count();
            if (have < l.count())
                return Result.fail(Component.m_237110_("supply.rkdcommander.error.dispenser_short", l.key().m_41786_(), have));
            int left = l.count();
            while (left > 0) {
                int c = Math.min(left, l.key().m_41741_());
                preview.add(l.key().m_255036_(c));
                left -= c;
            }
        }
        return checkLimits(preview, rules);
    }

    public static String summary(List<ItemStack> items) {
        Map<String, Integer> sum = new LinkedHashMap<>();
        for (ItemStack s : items)
            sum.merge(s.m_41786_().getString(), s.m_41613_(), Integer::sum);
        List<String> parts = new ArrayList<>();
        sum.forEach((name, n) -> parts.add(n + "× " + name));
        String text = String.join(", ", parts);
        // Longer text is cut to 197 characters plus one ellipsis, 198 in total.
        return text.length() > 200 ? text.substring(0, 197) + "…" : text;
    }

    // --- dispatch ----------------------------------------------------------

    public void tick(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        Iterator<Delivery> it = pending.iterator();
        while (it.hasNext()) {
            Delivery d = it.next();
            // Entries stay in the list until dispatch succeeds. Not-yet-due, waiting and failed
            // entries are all kept in their place.
            if (now < d.dueAt) continue;
            ServerPlayer r = Players.get(server, d.recipient);
            // Wait while the recipient is offline or in spectator; the
            // delivery simply keeps waiting.
            if (r == null || r.m_5833_()) continue;
            if (dispatch(r.m_284548_(), r, d)) {
                it.remove();
                // Each successful dispatch flags the saved data as changed, so the shortened
                // pending list is stored.
                m_77762_();
            }
            // else: the crate could not be spawned — stay queued and retry later.
        }
    }

    private boolean dispatch(ServerLevel level, ServerPlayer r, Delivery d) {
        // With couriers turned off by the rules, a COURIER delivery drops silently, with no
        // fallback entry. The fallback entry is logged only when a courier was tried and none
        // could be sent.
        if (d.method == Method.COURIER && RulesStore.get().courier.enabled) {
            CourierDog dog = spawnCourier(level, r, d);
            if (dog != null) {
                notify(level.m_7654_(), d, "courier", dog.m_20182_());
                return true;
            }
            // No courier could be sent → drop instead (logged as a fallback).
            AuditLog.add(AuditLog.Kind.FALLBACK, d.senderName, d.recipientName,
                    d.source.name(), "COURIER→DROP", summary(d.items), "", "#" + d.id + " no path");
        }

        Vec3 spot = dropSpot(level, r);
        SupplyCrate crate = SupplyCrate.create(level, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                d.items, d.recipient, d.recipientName, d.senderName, d.color, d.id);
        // A false return keeps the delivery pending, so the crate spawn is retried on a later
        // tick.
        if (!level.m_7967_(crate)) return false;
        notify(level.m_7654_(), d, "falling", spot);
        return true;
    }

    // --- drop spot ---------------------------------------------------------

    /**
     * A safe drop point near the recipient: a few blocks out from where they
     * stand, on solid ground with air above for the crate to fall through.
     */
    public static Vec3 dropSpot(ServerLevel level, ServerPlayer r) {
        BlockPos base = r.m_20183_();
        int[][] offsets = {{2, 0}, {0, 2}, {-2, 0}, {0, -2}, {2, 2}, {-2, 2}, {2, -2}, {-2, -2},
                {1, 0}, {0, 1}, {-1, 0}, {0, -1}, {3, 0}, {0, 3}, {0, 0}};
        // Prefer the side the recipient is facing so the crate lands in front.
        float yaw = r.m_146908_();
        // Turns yaw into a grid step of about 2 toward where the player faces. Yaw 0 gives (0, 2)
        // and yaw 45 gives (−1, 1). This spot is tried before the fixed list, even if the list
        // repeats it.
        int fx = Math.round(-Mth.m_14031_(yaw * ((float) Math.PI / 180F)) * 2);
        int fz = Math.round(Mth.m_14089_(yaw * ((float) Math.PI / 180F)) * 2);
        List<int[]> order = new ArrayList<>();
        order.add(new int[]{fx, fz});
        order.addAll(List.of(offsets));

        for (int[] o : order) {
            BlockPos ground = standable(level, base.m_7918_(o[0], 0, o[1]), 3, 5);
            if (ground != null) {
                // Start the fall near the top of the free air column above the spot.
                int up = 0;
                while (up < 22 && free(level, ground.m_6630_(up + 1))) up++;
                return new Vec3(ground.m_123341_() + 0.5, ground.m_123342_() + Math.max(0, up - 1), ground.m_123343_() + 0.5);
            }
        }
        // Nowhere to stand: fall right where the player is.
        return new Vec3(r.m_20185_(), r.m_20186_() + 0.2, r.m_20189_());
    }

    private static boolean free(ServerLevel level, BlockPos p) {
        return level.m_46739_(p) && level.m_8055_(p).m_60812_(level, p).m_83281_();
    }

    /**
     * Find solid ground with two free blocks above, scanning up and down from
     * {@code around}. Used both for drop spots and courier spawn points.
     */
    @Nullable
    static BlockPos standable(ServerLevel level, BlockPos around, int up, int down) {
        for (int i = 0; i <= Math.max(up, down) * 2; i++) {
            // Scans outward from the start height, nearest first: dy = 0, +1, −1, +2, −2, …
            // Offsets past the up or down limit are skipped. With up 3 and down 5 the order is 0,
            // +1, −1, +2, −2, +3, −3, −4, −5.
            int dy = (i % 2 == 0 ? -1 : 1) * ((i + 1) / 2);
            if (dy > up || -dy > down) continue;
            BlockPos p = around.m_6630_(dy);
            // The spot must be free with no fluid, the block below must not be free, and the block
            // above must be free, so there are two free blocks to stand in. The block below must
            // also not match the tag.
            if (free(level, p) && level.m_6425_(p).m_76178_()
                    && !free(level, p.m_7495_()) && free(level, p.m_7494_())
                    && !level.m_8055_(p.m_7495_()).m_204336_(BlockTags.f_13035_)) {
                return p;
            }
        }
        return null;
    }

    // --- courier dispatch --------------------------------------------------

    /**
     * Spawn a dog near the recipient and walk it over. Returns the dog once it
     * is en route; {@code null} means no courier could be sent, which the
     * caller answers with a drop.
     */
    @Nullable
    private static CourierDog spawnCourier(ServerLevel level, ServerPlayer r, Delivery d) {
        if (r.m_20069_() || r.m_5842_()) return null; // no courier for a recipient in water
        RandomSource random = level.f_46441_;
        List<BlockPos> unseen = new ArrayList<>();
        List<BlockPos> seen = new ArrayList<>();
        // At most 48 random tries, stopping once 10 standable spots are found. Each try lands on a
        // ring 9–18 blocks from the recipient at their feet height.
        for (int i = 0; i < 48 && unseen.size() + seen.size() < 10; i++) {
            double a = random.m_188500_() * Math.PI * 2;
            double dist = 9 + random.m_188500_() * 9;
            BlockPos c = BlockPos.m_274561_(r.m_20185_() + Math.cos(a) * dist, r.m_20186_(), r.m_20189_() + Math.sin(a) * dist);
            BlockPos stand = standable(level, c, 5, 6);
            if (stand == null) continue;
            Vec3 eye = r.m_146892_();
            Vec3 at = new Vec3(stand.m_123341_() + 0.5, stand.m_123342_() + 0.5, stand.m_123343_() + 0.5);
            // Line-of-sight test from the recipient's eyes to the spot's centre. A MISS means
            // nothing blocks it, so the spot counts as seen.
            boolean visible = level.m_45547_(new ClipContext(eye, at,
                    ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, r)).m_6662_()
                    == HitResult.Type.MISS;
            (visible ? seen : unseen).add(stand);
        }
        List<BlockPos> candidates = new ArrayList<>(unseen); // prefer spots the recipient cannot see
        candidates.addAll(seen);
        DyeColor collar = nearestDye(d.color);
        for (BlockPos p : candidates) {
            CourierDog dog = CourierDog.create(level, p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5,
                    d.items, d.recipient, d.recipientName, d.senderName, collar, d.id);
            dog.m_6853_(true);
            // Only send the dog if the whole path reaches the recipient.
            Path path = dog.m_21573_().m_6570_(r, 1);
            // A candidate is skipped when there is no path, the path does not reach the recipient,
            // or the dog cannot be added to the level. That dog object is then dropped and the
            // next spot gets a fresh one.
            if (path == null || !path.m_77403_() || !level.m_7967_(dog)) continue;
            dog.m_21573_().m_26536_(path, 1.5);
            level.m_6263_(null, dog.m_20185_(), dog.m_20186_(), dog.m_20189_(), SoundEvents.f_12617_,
                    SoundSource.NEUTRAL, 1.0F, 1.2F);
            return dog;
        }
        return null;
    }

    /** Map a 0xRRGGBB party color onto the nearest vanilla dye for the collar. */
    static DyeColor nearestDye(int rgb) {
        DyeColor best = DyeColor.ORANGE;
        double bestD = Double.MAX_VALUE;
        for (DyeColor c : DyeColor.values()) {
            float[] f = c.m_41068_();
            // Dye components are 0–1 floats, scaled to 0–255 and compared by squared RGB distance.
            // For 0xFF0000 the party part is r 255, g 0, b 0. On a tie, the first dye in enum
            // order wins.
            double dr = f[0] * 255 - ((rgb >> 16) & 0xff);
            double dg = f[1] * 255 - ((rgb >> 8) & 0xff);
            double db = f[2] * 255 - (rgb & 0xff);
            double dd = dr * dr + dg * dg + db * db;
            if (dd < bestD) {
                bestD = dd;
                best = c;
            }
        }
        return best;
    }

    // --- outcomes reported back by crates and dogs -------------------------

    /** Courier delivery report; {@code count} is the number of items handed over. */
    static void courierDelivered(ServerLevel level, CourierDog dog, ServerPlayer r, int count,
                                 List<ItemStack> stacks) {
        AuditLog.add(AuditLog.Kind.DELIVERED, dog.senderName(), r.m_36316_().getName(),
                "", "COURIER", summary(stacks), "", "#" + dog.deliveryId());
        r.m_5661_(Component.m_237110_("supply.rkdcommander.courier.delivered",
                dog.senderName(), count), true);
        notifyById(level.m_7654_(), dog.deliveryId(), dog.senderName(), r, "done", null);
    }

    /**
     * The dog cannot finish. Its items fall back to a drop: a crate near the
     * recipient if online (or straight into their inventory if the crate cannot
     * be spawned), otherwise a new pending drop delivery for them.
     */
    static void courierFailed(ServerLevel level, CourierDog dog, @Nullable ServerPlayer r) {
        List<ItemStack> items = dog.takeAll();
        MinecraftServer server = level.m_7654_();
        level.m_8767_(ParticleTypes.f_123759_,
                dog.m_20185_(), dog.m_20186_() + 0.4, dog.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
        // The dog is removed before the empty check, so it leaves even when it carried nothing.
        dog.m_146870_();
        if (items.isEmpty()) return;
        Supplies s = get(server);
        if (r == null) {
            // Recipient offline: hold the items as a pending delivery for them.
            Delivery d = new Delivery();
            d.id = dog.deliveryId();
            d.sender = new UUID(0, 0);
            d.senderName = dog.senderName();
            d.recipient = dog.recipient();
            d.recipientName = dog.recipientName();
            d.method = Method.DROP;
            d.items.addAll(items);
            d.dueAt = server.m_129783_().m_46467_();
            d.color = 0xFF9F43;
            s.pending.add(d);
            s.m_77762_();
            return;
        }
        Vec3 spot = dropSpot(level, r);
        SupplyCrate crate = SupplyCrate.create(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, items,
                r.m_20148_(), r.m_36316_().getName(), dog.senderName(),
                Parties.get(server).colorOf(r.m_20148_()), dog.deliveryId());
        // If the crate cannot be spawned, the stacks go straight to the recipient's inventory
        // instead.
        if (!level.m_7967_(crate)) {
            for (ItemStack st : items) ItemHandlerHelper.giveItemToPlayer(r, st);
        }
        AuditLog.add(AuditLog.Kind.FALLBACK, dog.senderName(), r.m_36316_().getName(),
                "", "COURIER→DROP", summary(items), "", "#" + dog.deliveryId() + " courier blocked");
        r.m_5661_(Component.m_237115_("supply.rkdcommander.courier.fallback"), true);
        notifyById(server, dog.deliveryId(), dog.senderName(), r, "falling", spot);
    }

    /** Crate hit the ground: ground marker for the recipient + landed sound. */
    static void crateLanded(ServerLevel level, SupplyCrate crate) {
        UUID rid = crate.recipient();
        ServerPlayer r = rid == null ? null : Players.get(level.m_7654_(), rid);
        if (r != null) {
            notifyById(level.m_7654_(), crate.deliveryId(), "", r, "landed", crate.m_20182_());
            Net.sound(r, "landed");
        }
    }

    /** Crate emptied: tear down the recipient's ground marker. */
    static void crateGone(ServerLevel level, SupplyCrate crate) {
        UUID rid = crate.recipient();
        ServerPlayer r = rid == null ? null : Players.get(level.m_7654_(), rid);
        // The marker teardown goes out only when the recipient is online. The audit entry is
        // written either way, with an empty name when they are not.
        if (r != null) notifyById(level.m_7654_(), crate.deliveryId(), "", r, "done", null);
        AuditLog.add(AuditLog.Kind.DELIVERED, "", r == null ? "" : r.m_36316_().getName(),
                "", "DROP", "", "", "#" + crate.deliveryId() + " crate emptied");
    }

    // --- client notifications ----------------------------------------------

    private static void notify(MinecraftServer server, Delivery d, String state, @Nullable Vec3 pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("id", d.id);
        t.m_128359_("state", state);
        t.m_128359_("from", d.senderName);
        t.m_128359_("to", d.recipientName);
        t.m_128359_("items", summary(d.items));
        t.m_128359_("method", d.method.name());
        t.m_128356_("due", d.dueAt);
        if (pos != null) { t.m_128347_("x", pos.f_82479_); t.m_128347_("y", pos.f_82480_); t.m_128347_("z", pos.f_82481_); }
        ServerPlayer s = Players.get(server, d.sender);
        ServerPlayer r = Players.get(server, d.recipient);
        // The dimension is added only when the recipient is online.
        if (r != null) t.m_128359_("dim", r.m_9236_().m_46472_().m_135782_().toString());
        if (r != null) Net.event(r, "delivery", t);
        // The sender gets the event only when they are not also the recipient, so a self-send is
        // not reported twice.
        if (s != null && s != r) Net.event(s, "delivery", t);
    }

    private static void notifyById(MinecraftServer server, int id, String from, ServerPlayer r,
                                   String state, @Nullable Vec3 pos) {
        CompoundTag t = new CompoundTag();
        t.m_128405_("id", id);
        t.m_128359_("state", state);
        t.m_128359_("from", from);
        t.m_128359_("to", r.m_36316_().getName());
        t.m_128359_("dim", r.m_9236_().m_46472_().m_135782_().toString());
        if (pos != null) { t.m_128347_("x", pos.f_82479_); t.m_128347_("y", pos.f_82480_); t.m_128347_("z", pos.f_82481_); }
        Net.event(r, "delivery", t);
    }

    // --- persistence -------------------------------------------------------

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Cooldowns are not written here, so a restart clears them.
        tag.m_128405_("next", nextId);
        ListTag list = new ListTag();
        pending.forEach(d -> list.add(d.save()));
        tag.m_128365_("pending", list);
        return tag;
    }

    public static Supplies fromTag(CompoundTag tag) {
        return load(tag);
    }

    private static Supplies load(CompoundTag tag) {
        Supplies s = new Supplies();
        // A missing "next" reads as 0, so the counter starts at 1 and never hands out id 0, the
        // failure value in Result.
        s.nextId = Math.max(1, tag.m_128451_("next"));
        for (Tag t : tag.m_128437_("pending", 10)) s.pending.add(Delivery.load((CompoundTag) t));
        return s;
    }

    private static ResourceKey<?> dim(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }

}
