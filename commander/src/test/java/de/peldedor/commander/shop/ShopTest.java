/*
 * Covers the shop from both sides: the admin editor and library by clicks, a purchase in the
 * supply tab, and Pricing, Shop.validate and ServerNet's gzip and saveShop called directly.
 * Methods run in name order on one shared host, so emeralds and levels one test spends are gone
 * for the next.
 */
package de.peldedor.commander.shop;

import static de.peldedor.commander.Hosts.click;

import static org.junit.jupiter.api.Assertions.*;

import de.peldedor.commander.Hosts;
import de.peldedor.commander.audit.AuditLog;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.server.ServerNet;
import de.peldedor.commander.supply.Supplies;
import example.ExampleHost;
import java.nio.file.Files;
import java.util.*;
import net.minecraft.world.item.*;
import org.junit.jupiter.api.*;

/** Jobs 18 and 20: buying from the shop and the admin shop editor; Pricing, Shop.validate, gzip. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ShopTest {
    static ExampleHost h;

    @BeforeAll
    static void start() {
        h = Hosts.fresh();
        // Sixty emeralds to pay with; buyFromTheShop expects 56 after its purchase.
        h.player.m_150109_().add(new ItemStack(Items.EMERALD, 60));
    }

    static void open(String tab, String sub) {
        Supplies.get(h.server).clearCooldowns();
        if (h.client.f_91080_ == null) h.input("use");
        click(tab, 0);
        h.tick(2);
        click(sub, 0);
        h.tick(2);
    }

    static int emeralds() {
        return Pricing.count(h.player.m_150109_(), Items.EMERALD);
    }

    @Test
    void adminShopEditor() {
        String torch = ShopStore.get().entries.get(0).id;
        open("Admin", "Shop");
        click("Torch ×16", 0);
        click("XP levels", 70);
        h.input("key BACKSPACE");
        h.input("type 3");
        click("Save", 0);
        h.tick(2);
        assertEquals("admin.rkdcommander.saved_shop", ClientState.status.translationKey());
        assertEquals(3, ShopStore.get().find(torch).levels);
        click("Library", 0);
        click("Save current", 0);
        // Saves the editor state to the library and applies it as the server shop, so two shop
        // saved audit entries are expected.
        click("Shop (8 offers)", 0);
        click("Use as server…", 0);
        h.tick(2);
        assertTrue(h.screenText().stream().anyMatch(s -> s.endsWith(" Shop saved.")));
        assertEquals(2, AuditLog.query("shop saved", AuditLog.Kind.SHOP, 9).size());
        h.input("key ESCAPE");
        open("Supply", "Shop");
        assertTrue(h.screenText().stream().anyMatch(s -> s.endsWith(" 3 levels")));
    }

    @Test
    void buyFromTheShop() throws Exception {
        String potion = ShopStore.get().entries.get(7).id;
        open("Supply", "Shop");
        click("Potion", 0);
        click("Send", 0);
        h.tick(2);
        // From level 30 and 60 emeralds, one potion is expected to leave 25 levels and 56
        // emeralds, count one bought today and lower the global stock to 9, which is also written
        // to shop.json.
        assertEquals(List.of(25, 56, 1, 9), List.of(h.player.f_36078_, emeralds(),
                ShopStore.boughtToday(h.player.m_20148_(), potion), ShopStore.get().find(potion).globalStock));
        assertTrue(Files.readString(RulesStore.dir(h.server).resolve("shop.json")).contains("\"globalStock\": 9"));
        click("Inventory", 0);
    }

    @Test
    void pricingQuoteAndPay() {
        ShopEntry a = ShopEntry.of(new ItemStack(Items.TORCH, 40), 2, 3, ""), b = ShopEntry.of(new ItemStack(Items.BREAD, 8), 0, 1, "");
        ShopEntry off = ShopEntry.of(new ItemStack(Items.BREAD), 0, 0, "");
        a.perPlayerDaily = 5;
        b.globalStock = 2;
        off.enabled = false;
        Shop saved = ShopStore.get().copy(), shop = new Shop();
        shop.entries.addAll(List.of(a, b, off));
        ShopStore.setTransient(shop);
        int levels = h.player.f_36078_;
        try {
            assertEquals(List.of("amount"), errors(a.id, 0, b.id, 1));
            // Units of one entry add up over lines: 3 plus 3 exceeds the daily limit of 5.
            assertEquals(List.of("daily_limit"), errors(a.id, 3, a.id, 3));
            assertEquals(List.of("stock"), errors(b.id, 3));
            assertEquals(List.of("offer_gone", "offer_gone"), errors(off.id, 1, "gone", 1));
            // Twenty torches break three limits at once: 20 above 5 a day, and 40 levels and 60
            // emeralds beyond what the player holds.
            assertEquals(List.of("daily_limit", "levels", "currency"), errors(a.id, 20));
            // After the stack come levels and emeralds per unit: two units each cost a 4 levels
            // and 6 emeralds and b 2 emeralds, so 4 and 8; the 80 torches come as 64 and 16, the
            // bread as 16.
            Pricing.Quote q = Pricing.quote(h.player, List.of(new Pricing.Line(a.id, 2), new Pricing.Line(b.id, 2)));
            assertEquals(List.of(4, 8), List.of(q.levels, q.currency.get(Items.EMERALD)));
            assertEquals(List.of(64, 16, 16), q.items.stream().map(ItemStack::m_41613_).toList());
            int em = emeralds();
            // Two payments take 8 levels and 16 emeralds, use up b's stock of 2 and count 4 of a's
            // units today, so 2 more break the limit.
            assertTrue(Pricing.pay(h.player, q) && Pricing.pay(h.player, q));
            assertEquals(List.of(levels - 8, em - 16, 0, 4), List.of(h.player.f_36078_, emeralds(), b.globalStock,
                    ShopStore.boughtToday(h.player.m_20148_(), a.id)));
            assertEquals(List.of("daily_limit"), errors(a.id, 2));
            h.player.f_36078_ = 0;
            // With no levels the payment fails and no emeralds are taken.
            assertFalse(Pricing.pay(h.player, q));
            assertEquals(em - 16, emeralds());
            RulesStore.get().buy.free = true;
            q = Pricing.quote(h.player, List.of(new Pricing.Line(a.id, 1)));
            assertTrue(q.ok() && q.levels == 0 && q.currency.isEmpty());
        } finally {
            RulesStore.get().buy.free = false;
            h.player.f_36078_ = levels;
            ShopStore.set(saved);
        }
    }

    static List<String> errors(Object... idUnits) {
        List<Pricing.Line> lines = new ArrayList<>();
        for (int i = 0; i < idUnits.length; i += 2) lines.add(new Pricing.Line((String) idUnits[i], (Integer) idUnits[i + 1]));
        return Pricing.quote(h.player, lines).errors.stream().map(c -> c.translationKey().replace("supply.rkdcommander.error.", "")).toList();
    }

    @Test
    void shopValidateAndTransfer() {
        Shop s = new Shop();
        // Validation is expected to trim, deduplicate and filter the currencies down to the
        // emerald, give the copy a new id and cut the 40-character category to 32.
        s.currencies = new ArrayList<>(List.of(" minecraft:emerald ", "minecraft:emerald", "nope:thing"));
        ShopEntry ok = ShopEntry.of(new ItemStack(Items.TORCH), 0, 1, "x".repeat(40)), dup = ok.copy(), bad = new ShopEntry();
        bad.item = "nope:thing";
        ShopEntry wrong = ShopEntry.of(new ItemStack(Items.BREAD), 1001, 1, "");
        wrong.count = 0;
        wrong.currency = "emerald";
        wrong.perPlayerDaily = -1;
        wrong.globalStock = -2;
        s.entries.addAll(List.of(ok, dup, bad, wrong));
        // One key per fault in this order, among them count for 0, levels for 1001,
        // currency_unknown for emerald, which is not listed, and limit and stock for the negative
        // values.
        assertEquals(List.of("currency", "item", "count", "levels", "currency_unknown", "limit", "stock"),
                s.validate().stream().map(c -> c.translationKey().replace("admin.rkdcommander.error.", "")).toList());
        assertEquals(List.of("minecraft:emerald"), s.currencies);
        assertNotEquals(ok.id, dup.id);
        assertEquals(32, ok.category.length());

        String text = "Über ✓ " + "shop ".repeat(500);
        assertEquals(text, ServerNet.gunzip(ServerNet.gzip(text)));
        assertEquals("", ServerNet.gunzip(new byte[]{1, 2, 3}));
        String before = ShopStore.get().toJson();
        // saveShop must return errors for an invalid shop from Dev and for a valid one from Alex,
        // who is not admin, leaving the shop unchanged.
        assertFalse(ServerNet.saveShop(h.player, s.toJson()).isEmpty() || ServerNet.saveShop(h.other, before).isEmpty());
        assertEquals(before, ShopStore.get().toJson());
    }
}
