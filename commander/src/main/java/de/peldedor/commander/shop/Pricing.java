package de.peldedor.commander.shop;

import de.peldedor.commander.rules.RulesStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Price calculation and payment for a marketplace order — fully server side, the client never
 * gets to dictate what it costs.
 * A BUY is an order: several entries, several units each. The quote is computed once (what costs
 * levels/currency/daily budget/stock, what comes out) and paid from exactly that quote — no
 * second calculation can drift. Paying debits levels and currency items, decrements the shared
 * stock and counts the daily usage.
 */
public final class Pricing {
    /** One basket line out of the client's request — which entry, how many units of it. */
    public record Line(String entryId, int units) {}

    /**
     * Only quote() fills this. pay() trusts its totals and lines as they are, so editing these
     * public fields after quoting changes what gets charged.
     */
    public static final class Quote {
        public int levels;
        public final Map<Item, Integer> currency = new LinkedHashMap<>();
        public final List<ItemStack> items = new ArrayList<>();
        /** Why the order can't be paid; translatable so the client renders it in its own language. */
        public final List<Component> errors = new ArrayList<>();
        /** The validated order, ready for {@link #pay}. */
        final List<Line> lines = new ArrayList<>();

        /**
         * An order is payable only when it has no errors. pay() refuses any other quote.
         */
        public boolean ok() {
            return errors.isEmpty();
        }

        /** Plain-text cost summary ("14 L, 2× Diamond") for the audit log entry. */
        public String costText() {
            List<String> parts = new ArrayList<>();
            if (levels > 0) {
                parts.add(levels + " L");
            }
            currency.forEach((item, n) -> parts.add(n + "× " + new ItemStack(item).m_41786_().getString()));
            // "0" when nothing costs anything, e.g. in free mode or for an order of free entries.
            return parts.isEmpty() ? "0" : String.join(", ", parts);
        }
    }

    private Pricing() {}

    /**
     * Quote an order. Cost lines for every entry skip when free mode is on; limits and stock
     * apply regardless. Units of the same entry are aggregated first — two lines buying 3 each
     * must not slip past a daily budget of 5. Creative players check limits but pay nothing.
     */
    public static Quote quote(ServerPlayer player, List<Line> order) {
        Quote q = new Quote();
        Shop shop = ShopStore.get();
        boolean free = RulesStore.get().buy.free;

        // Insertion order keeps the lines and handed-out items in the order each entry first
        // appears in the request.
        Map<String, Integer> units = new LinkedHashMap<>();
        for (Line l : order) {
            // One line outside 1..1000 rejects the whole order at once. No other check runs and
            // the quote holds no lines.
            if (l.units() <= 0 || l.units() > 1000) {
                q.errors.add(Component.m_237115_("supply.rkdcommander.error.amount"));
                return q;
            }
            units.merge(l.entryId(), l.units(), Integer::sum);
        }

        for (Map.Entry<String, Integer> u : units.entrySet()) {
            ShopEntry e = shop.find(u.getKey());
            int n = u.getValue();
            // Missing or disabled entries are reported and skipped, so later entries are still
            // checked and every problem comes back together.
            if (e == null || !e.enabled) {
                q.errors.add(Component.m_237115_("supply.rkdcommander.error.offer_gone"));
                continue;
            }
            ItemStack unit = e.stack();
            if (unit.m_41619_()) {
                q.errors.add(Component.m_237115_("supply.rkdcommander.error.offer_gone"));
                continue;
            }
            // Uses the summed amount. With 4 bought today and a limit of 5, a request for 2 fails
            // and the message offers 1.
            if (e.perPlayerDaily > 0
                    && ShopStore.boughtToday(player.m_20148_(), e.id) + n > e.perPlayerDaily) {
                q.errors.add(Component.m_237110_("supply.rkdcommander.error.daily_limit",
                        unit.m_41786_(), Math.max(0, e.perPlayerDaily - ShopStore.boughtToday(player.m_20148_(), e.id))));
            }
            // A stock of -1 means unlimited and skips this check. A stock of 0 rejects any amount.
            if (e.globalStock >= 0 && n > e.globalStock) {
                q.errors.add(Component.m_237110_("supply.rkdcommander.error.stock", unit.m_41786_(), e.globalStock));
            }
            // Free mode drops only the costs; the limit and stock checks above still apply.
            if (!free) {
                q.levels += e.levels * n;
                if (e.currencyCount > 0) {
                    // Entries paying in the same currency add up to one requirement, so
                    // affordability is checked against the total.
                    q.currency.merge(e.currencyItem(), e.currencyCount * n, Integer::sum);
                }
            }
            // 16 items per unit times 5 units gives 80 items. They are handed out as chunks no
            // larger than the per-stack limit.
            int total = unit.m_41613_() * n;
            while (total > 0) {
                int c = Math.min(total, unit.m_41741_());
                q.items.add(unit.m_255036_(c));
                total -= c;
            }
            // Entries with limit or stock errors still get a line here, but those errors make ok()
            // false, so pay() never uses such a quote.
            q.lines.add(new Line(e.id, n));
        }

        // Players who fail this check (creative, per the method comment) skip the affordability
        // checks. Their cost still shows in the quote.
        if (!player.m_7500_()) {
            if (player.f_36078_ < q.levels) {
                q.errors.add(Component.m_237110_("supply.rkdcommander.error.levels", q.levels));
            }
            for (Map.Entry<Item, Integer> c : q.currency.entrySet()) {
                if (count(player.m_150109_(), c.getKey()) < c.getValue()) {
                    q.errors.add(Component.m_237110_("supply.rkdcommander.error.currency",
                            c.getValue(), new ItemStack(c.getKey()).m_41786_()));
                }
            }
        }
        return q;
    }

    /**
     * Pay the quote: debit, withdraw stock, count the daily usage. Returns false if the quote
     * has errors or the player can no longer afford it.
     */
    public static boolean pay(ServerPlayer player, Quote q) {
        if (!q.ok()) {
            return false;
        }
        // Levels and currency are checked again because they can change between quoting and
        // paying. All checks finish before anything is debited, so a refusal takes nothing.
        if (!player.m_7500_()) {
            if (player.f_36078_ < q.levels) {
                return false;
            }
            for (Map.Entry<Item, Integer> c : q.currency.entrySet()) {
                if (count(player.m_150109_(), c.getKey()) < c.getValue()) {
                    return false;
                }
            }
            if (q.levels > 0) {
                player.m_6749_(-q.levels);
            }
            for (Map.Entry<Item, Integer> c : q.currency.entrySet()) {
                remove(player.m_150109_(), c.getKey(), c.getValue());
            }
        }

        Shop shop = ShopStore.get();
        boolean stockChanged = false;
        for (Line l : q.lines) {
            ShopEntry e = shop.find(l.entryId());
            // An entry removed since the quote is skipped for stock but still counted toward daily
            // usage.
            if (e != null && e.globalStock >= 0) {
                // Clamped at 0 so that overselling reads as sold out instead of dropping to -1,
                // which means unlimited.
                e.globalStock = Math.max(0, e.globalStock - l.units());
                stockChanged = true;
            }
            ShopStore.addBought(player.m_20148_(), l.entryId(), l.units());
        }
        // Only the shop file is written here. Daily usage is already saved on each addBought call.
        if (stockChanged) {
            ShopStore.save();
        }
        return true;
    }

    /** How many of an item sit in the inventory (NBT-carrying stacks don't count as currency). */
    public static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            // Same filter as remove(), so count() reports exactly what remove() is able to take.
            if (s.m_150930_(item) && !s.m_41782_()) {
                n += s.m_41613_();
            }
        }
        return n;
    }

    /**
     * Takes from matching stacks in slot order and stops once the amount is covered. Any shortfall
     * is left untaken, which is why pay() checks count() first.
     */
    private static void remove(Inventory inv, Item item, int amount) {
        for (int i = 0; i < inv.m_6643_() && amount > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(item) && !s.m_41782_()) {
                int take = Math.min(amount, s.m_41613_());
                s.m_41774_(take);
                amount -= take;
            }
        }
        inv.m_6596_();
    }
}
