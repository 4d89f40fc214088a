/*
 * Builds the supply tab of the commander screen. The player picks items from inventory slots, from
 * a network stock list sent by the server, or from shop entries, and collects them as basket
 * lines. The player then picks a recipient and a delivery method and sends everything as one
 * supply.request message. init registers four network listeners and lays out the widgets, and
 * removed unregisters them. Each render pass draws the list for the current source, rebuilds the
 * hit rectangles for recipient chips and basket rows, and records a hover tooltip that renderOver
 * draws and clears. mouseClicked reuses those rectangles and repeats the list layout arithmetic to
 * map a click to a slot, a stock index or a shop row.
 */
package de.peldedor.commander.client.screen;

import de.peldedor.commander.client.ClientNet;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.client.map.Draw;
import de.peldedor.commander.marker.MarkerType;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.server.ServerNet;
import de.peldedor.commander.shop.Shop;
import de.peldedor.commander.shop.ShopEntry;
import de.peldedor.core.client.ui.Theme;
import de.peldedor.core.client.ui.Widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The logistics tab. Three source modes share one basket and one recipient form:
 *
 * <p>Inventory: each slot of the player's 36 (plus offhand) presented as a tile, in the
 * order of the vanilla inventory. A slot can never be put in the basket for more than it holds.</p>
 *
 * <p>Remote dispenser: aggregated item stacks from the network, searchable. {@code remote} false
 * shows a hint instead of the list.</p>
 *
 * <p>Shop: the loaded catalogue, filterable by category, priced in levels/currency/free.
 * The daily allowance shown comes from the {@code bought} counts sent along with the shop.</p>
 */
public final class SupplyPanel extends Panel {
    /**
     * Source picks which list fills the left column and which kind of Line the basket holds;
     * changing it empties the basket (see setSource).
     */
    public enum Source { INVENTORY, DISPENSER, SHOP }
    /**
     * DROP is forced whenever the courier permission is missing, both by init and by disabling the
     * method selector.
     */
    public enum Method { DROP, COURIER }

    /** A basket line. Inventory picks reference a slot, dispenser picks an item, shop picks an entry. */
    static final class Line {
        /**
         * -1 marks a line that is not an inventory pick; inventory lines keep an index from
         * inventorySlots(), e.g. 40 for the offhand.
         */
        int slot = -1;
        /**
         * Serves as the match key for dispenser lines and as icon and name for every line; for
         * shop lines it is the entry's whole stack, whose size multiplies the item total in
         * renderRight.
         */
        ItemStack key = ItemStack.f_41583_;
        /**
         * Inventory and dispenser lines count items, shop lines count entry units; the click
         * handlers drop a line once this reaches 0 or below.
         */
        int count;
        /**
         * Non-empty only for shop lines; a line with slot below 0 and an empty entry is a
         * dispenser line, which is how inBasketKey tells the kinds apart.
         */
        String entry = "";
    }

    // Static, so the chosen source and method survive reopening the screen.
    static Source source = Source.INVENTORY;
    static Method method = Method.DROP;
    /**
     * Width of the right column; init and renderRight both derive positions from it, so the
     * widgets and the drawn captions stay aligned only while both use it.
     */
    private static final int RIGHT_W = 196;
    /**
     * Pitch of one tile in pixels; tiles are drawn SLOT - 2 wide, so the 2-pixel gap between them
     * is not clickable.
     */
    private static final int SLOT = 20;
    /**
     * Holds lines of one source at a time, since setSource clears it on change; send() posts it as
     * it stands.
     */
    private final List<Line> basket = new ArrayList<>();
    /**
     * stock and stockCounts are parallel: index i of each describes the same item, and onStock
     * appends to both together, so they keep the same size.
     */
    private List<ItemStack> stock = new ArrayList<>();
    private List<Long> stockCounts = new ArrayList<>();
    private boolean hasRemote;
    /** False until the first stock snapshot lands, so the loading text shows instead of the
     *  no-remote hint. */
    private boolean stockLoaded;
    @Nullable
    private Shop shop;
    /**
     * Purchase counts keyed by entry id, replaced with each shop message and read only for the
     * daily allowance text.
     */
    private CompoundTag bought = new CompoundTag();
    /**
     * An empty string means all categories; init resets it to empty when the current shop no
     * longer lists it.
     */
    private String category = "";
    @Nullable
    static UUID recipient;
    /**
     * Pixel offset subtracted from listY by every list renderer and by mouseClicked; mouseScrolled
     * keeps it within 0 to 4000.
     */
    private int scroll;
    private Widgets.Field search;
    private String searchText = "";
    /**
     * Left list rectangle, set in init and shared by rendering, hit tests and scrolling.
     */
    private int listX, listY, listW, listH;
    private int rightX;
    @Nullable
    private ItemStack tipStack;
    private List<Component> tipLines;

    SupplyPanel(CommanderScreen screen) {
        super(screen);
    }

    @Override
    void init(int x, int y, int w, int h) {
        super.init(x, y, w, h);
        // Listeners are keyed by message name and removed() unregisters the same four names, so a
        // listener added here needs a matching unlisten there.
        ClientNet.listen("supply.stock", this::onStock);
        ClientNet.listen("shop", this::onShop);
        // Refetch the shop whenever the server reports it changed.
        ClientNet.listen("shop.changed", t -> Net.toServer("shop.get", new CompoundTag()));
        // A successful request empties the basket, and in dispenser mode the stock is fetched
        // again so the counts reflect what left the network; a failed one keeps the basket for
        // another attempt.
        ClientNet.listen("supply.result", t -> {
            if (t.m_128471_("ok")) {
                basket.clear();
                if (source == Source.DISPENSER) Net.toServer("supply.stock", new CompoundTag());
            }
        });

        // The static choices outlive the screen, so they are checked against the current
        // permissions and members on every init. A disallowed source falls back to the first
        // allowed one, or to INVENTORY when none is.
        if (!allowed(source)) source = Arrays.stream(Source.values()).filter(SupplyPanel::allowed)
            .findFirst().orElse(Source.INVENTORY);
        // A recipient missing from the member list is replaced by defaultRecipient(), which yields
        // null only without a local player; send() then refuses to post.
        if (recipient == null || ClientState.member(recipient) == null) recipient = defaultRecipient();
        if (!ClientState.perm("courier")) method = Method.DROP;

        // The 18 pixels are the 6-pixel left margin, the 6-pixel gap before rightX and the 6-pixel
        // right margin.
        int leftW = w - RIGHT_W - 18;
        int lx = x + 6;
        // Source selector: modes the player may not use are disabled.
        int bw = (leftW - 4) / 3;
        int i = 0;
        for (Source s : Source.values()) {
            Widgets.FlatButton b = new Widgets.FlatButton(lx + i * (bw + 2), y + 4, bw, 16,
                Component.m_237115_("supply.rkdcommander.source." + s.name().toLowerCase(Locale.ROOT)),
                () -> setSource(s));
            b.selected(source == s);
            b.f_93623_ = allowed(s);
            // The unavailable tooltip is attached only to sources that allowed(s) rejects.
            if (!b.f_93623_) b.tip(Component.m_237115_("supply.rkdcommander.source."
                + s.name().toLowerCase(Locale.ROOT) + ".unavailable"));
            screen.add(b);
            i++;
        }
        // In shop mode the field is 104 pixels narrower, leaving room for the 100-wide category
        // cycle plus a 4-pixel gap.
        search = new Widgets.Field(font(), lx, y + 24, source == Source.SHOP ? leftW - 104 : leftW, 16,
            Component.m_237115_("supply.rkdcommander.search"));
        // The text is restored from searchText, so the filter carries over when the panel's
        // widgets are created again.
        search.m_94144_(searchText);
        // Any edit resets scroll to the top, since the filtered list may be much shorter than
        // before.
        search.m_94151_(text -> {
            searchText = text;
            scroll = 0;
        });
        screen.add(search);

        if (source == Source.SHOP) {
            List<String> cats = new ArrayList<>();
            // The empty string stands for all categories and always comes first; empty category
            // names from the shop are skipped so it appears only once.
            cats.add("");
            if (shop != null) for (String c : shop.categories())
                if (!c.isEmpty()) cats.add(c);
            if (!cats.contains(category)) category = "";
            screen.add(new Widgets.Cycle<>(lx + leftW - 100, y + 24, 100, 16, Component.m_237119_(), cats,
                c -> c.isEmpty() ? Component.m_237115_("supply.rkdcommander.all_categories") : Component.m_237113_(c),
                () -> category, c -> {
                category = c;
                scroll = 0;
            }));
        }

        // listH of h - 50 leaves the 44 pixels above the list for the selector and search rows,
        // plus a 6-pixel bottom margin.
        listX = lx;
        listY = y + 44;
        listW = leftW;
        listH = h - 50;
        rightX = x + w - RIGHT_W - 6;

        // Right column: recipient head-row, delivery method, basket, send.
        int ry = y + 4;
        // Mirrors renderRight: a 12-pixel caption, one 18-pixel row per pair of recipient chips,
        // then 4 pixels, so the method cycle sits under the delivery caption drawn there.
        ry += 12 + recipientRows() * 18 + 4;
        Widgets.Cycle<Method> m = new Widgets.Cycle<>(rightX + 6, ry + 12, RIGHT_W - 12, 16,
            Component.m_237115_("supply.rkdcommander.method"), List.of(Method.values()),
            v -> Component.m_237115_("supply.rkdcommander.method." + v.name().toLowerCase(Locale.ROOT)),
            () -> method, v -> method = v);
        m.f_93623_ = ClientState.perm("courier");
        m.tip(Component.m_237115_(m.f_93623_ ? "supply.rkdcommander.method.tip"
            : "supply.rkdcommander.method.no_courier"));
        screen.add(m);

        Widgets.FlatButton send = new Widgets.FlatButton(rightX + 6, y + h - 26, RIGHT_W - 12, 20,
            Component.m_237115_("supply.rkdcommander.send"), this::send);
        send.style(Widgets.Style.ACCENT);
        screen.add(send);
        // Sits at ry + 31, beside the basket caption that renderRight draws 32 pixels below the
        // delivery caption.
        screen.add(new Widgets.FlatButton(rightX + RIGHT_W - 56, ry + 31, 50, 12,
            Component.m_237115_("supply.rkdcommander.clear"), basket::clear).style(Widgets.Style.GHOST));

        refresh();
    }

    /**
     * e.g. 5 online members give (5 + 1) / 2 = 3 rows; none gives 1 and 9 or more give 4, matching
     * renderRight, which draws at most 8 chips two per row.
     */
    private int recipientRows() {
        int n = 0;
        for (ClientState.Member m : ClientState.members) if (m.online) n++;
        return Math.min(4, Math.max(1, (n + 1) / 2));
    }

    @Nullable
    private static UUID defaultRecipient() {
        // The first online teammate other than yourself, else yourself.
        LocalPlayer self = Minecraft.m_91087_().f_91074_;
        for (ClientState.Member m : ClientState.members)
            if (m.online && (self == null || !m.id.equals(self.m_20148_()))) return m.id;
        return self == null ? null : self.m_20148_();
    }

    /**
     * Without the supply permission only the shop can be allowed; each source then also needs its
     * own permission.
     */
    static boolean allowed(Source s) {
        if (!ClientState.perm("supply") && s != Source.SHOP) return false;
        return switch (s) {
            case INVENTORY -> ClientState.perm("inventory");
            case DISPENSER -> ClientState.perm("dispenser");
            case SHOP -> ClientState.perm("buy");
        };
    }

    /**
     * Changing to a different source empties the basket because the request carries one source
     * name for all lines; picking the current source again keeps it. The rebuild lays the widgets
     * out again for the new mode.
     */
    private void setSource(Source s) {
        if (s != source) basket.clear();
        source = s;
        scroll = 0;
        screen.rebuildPublic();
    }

    /** Requests the live data the current source needs. */
    private void refresh() {
        if (source == Source.DISPENSER && !stockLoaded) Net.toServer("supply.stock", new CompoundTag());
        if (source == Source.SHOP) Net.toServer("shop.get", new CompoundTag());
    }

    private void onStock(CompoundTag t) {
        stockLoaded = true;
        hasRemote = t.m_128471_("remote");
        stock = new ArrayList<>();
        stockCounts = new ArrayList<>();
        // Type 10 selects compound entries; an entry whose stack m_41619_() reports true is
        // skipped in both lists, keeping the indices aligned.
        for (Tag it : t.m_128437_("items", 10)) {
            CompoundTag c = (CompoundTag) it;
            ItemStack s = ItemStack.m_41712_(c);
            if (s.m_41619_()) continue;
            // The stored stack is a one-count copy used as a match key, and the real total read
            // from n goes to stockCounts at the same index.
            stock.add(s.m_255036_(1));
            stockCounts.add(c.m_128454_("n"));
        }
    }

    private void onShop(CompoundTag t) {
        try {
            Shop s = Shop.fromJson(ServerNet.gunzip(t.m_128463_("json")));
            // The category cycle is built only in init, so the widgets are rebuilt just when the
            // category list differs and the supply tab is showing the shop.
            boolean newCats = shop == null || !shop.categories().equals(s.categories());
            shop = s;
            bought = t.m_128469_("bought");
            if (newCats && screen.tab() == CommanderScreen.Tab.SUPPLY && source == Source.SHOP)
                screen.rebuildPublic();
        } catch (RuntimeException e) {
            shop = new Shop();
        }
    }

    @Override
    void removed() {
        ClientNet.unlisten("supply.stock");
        ClientNet.unlisten("shop");
        ClientNet.unlisten("shop.changed");
        ClientNet.unlisten("supply.result");
    }

    // ------------------------------------------------------------------
    // Quantities and basket
    // ------------------------------------------------------------------

    private boolean matches(ItemStack s) {
        // A blank query matches everything; otherwise the lowercased query is searched in the
        // display name and in the registry key text.
        if (searchText.isBlank()) return true;
        String q = searchText.toLowerCase(Locale.ROOT);
        return s.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q)
            || String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())).contains(q);
    }

    /**
     * Sums every line on the slot; addInventory keeps at most one line per slot, so this equals
     * that line's count.
     */
    private int inBasketSlot(int slot) {
        int n = 0;
        for (Line l : basket) if (l.slot == slot) n += l.count;
        return n;
    }

    /**
     * Only dispenser lines count, since inventory lines have slot ≥ 0 and shop lines a non-empty
     * entry.
     */
    private int inBasketKey(ItemStack key) {
        int n = 0;
        for (Line l : basket) if (l.slot < 0 && l.entry.isEmpty() && ItemStack.m_150942_(l.key, key))
            n += l.count;
        return n;
    }

    /**
     * Returns the first match, as addShop keeps one line per entry id.
     */
    private int inBasketEntry(String id) {
        for (Line l : basket) if (l.entry.equals(id)) return l.count;
        return 0;
    }

    /** Player storage in vanilla display order: hotbar last, offhand after it. */
    private static int[] inventorySlots() {
        // 27 main, 9 hotbar and the offhand make 37; index 27 is where the hotbar starts and index
        // 36 is the offhand, which the gap logic in renderInventory and mouseClicked relies on.
        int[] out = new int[37];
        int i = 0;
        for (int s = 9; s < 36; s++) out[i++] = s;   // main 27
        for (int s = 0; s < 9; s++) out[i++] = s;    // hotbar
        out[i] = 40;                                 // offhand
        return out;
    }

    /**
     * Caps the added amount at what the slot still has free: e.g. a slot showing 64 with 40
     * already in the basket and amount 64 adds 24, and with 64 already in, nothing is added. An
     * existing line for the slot grows, else a new one is appended.
     */
    private void addInventory(int slot, int amount) {
        Inventory inv = Minecraft.m_91087_().f_91074_.m_150109_();
        ItemStack s = inv.m_8020_(slot);
        int free = s.m_41613_() - inBasketSlot(slot);
        int n = Math.min(free, amount);
        if (s.m_41619_() || n <= 0) return;
        for (Line l : basket) if (l.slot == slot) {
            l.count += n;
            return;
        }
        Line l = new Line();
        l.slot = slot;
        l.key = s.m_255036_(1);
        l.count = n;
        basket.add(l);
    }

    /**
     * Same cap as addInventory but against the network count: e.g. count 500, basket 450 and
     * amount 64 add 50. Taking the min with an int amount keeps the cast within int range.
     */
    private void addStock(int index, int amount) {
        ItemStack key = stock.get(index);
        long free = stockCounts.get(index) - inBasketKey(key);
        int n = (int) Math.min(free, amount);
        if (n <= 0) return;
        for (Line l : basket) if (l.slot < 0 && l.entry.isEmpty() && ItemStack.m_150942_(l.key, key)) {
            l.count += n;
            return;
        }
        Line l = new Line();
        l.key = key.m_255036_(1);
        l.count = n;
        basket.add(l);
    }

    /**
     * Units may be negative: an existing line shrinks and is dropped at zero, while a negative
     * amount with no line adds nothing.
     */
    private void addShop(ShopEntry e, int units) {
        for (Line l : basket) if (l.entry.equals(e.id)) {
            l.count = Math.max(0, l.count + units);
            if (l.count == 0) basket.remove(l);
            return;
        }
        if (units > 0) {
            Line l = new Line();
            l.entry = e.id;
            l.key = e.stack();
            l.count = units;
            basket.add(l);
        }
    }

    // ------------------------------------------------------------------
    // Contents
    // ------------------------------------------------------------------

    private List<ShopEntry> shopRows() {
        // Filters in order: enabled, category (empty matches all), non-empty stack, then search.
        List<ShopEntry> out = new ArrayList<>();
        if (shop == null) return out;
        for (ShopEntry e : shop.entries) {
            if (!e.enabled || !(category.isEmpty() || category.equals(e.category))) continue;
            ItemStack s = e.stack();
            if (!s.m_41619_() && matches(s)) out.add(e);
        }
        return out;
    }

    @Override
    void render(GuiGraphics g, int mx, int my, float pt) {
        Theme.round(g, x + 2, y + 2, listW + 8, h - 4, 0xE0101820);
        Theme.round(g, rightX - 2, y + 2, RIGHT_W + 4, h - 4, 0xE0101820);
        g.m_280588_(listX, listY, listX + listW, listY + listH);
        switch (source) {
            case INVENTORY -> renderInventory(g, mx, my);
            case DISPENSER -> renderStock(g, mx, my);
            case SHOP -> renderShop(g, mx, my);
        }
        g.m_280618_();
        renderRight(g, mx, my);
    }

    private int cols() {
        return Math.max(1, listW / SLOT);
    }

    private void slotBox(GuiGraphics g, int sx, int sy, boolean hover, boolean marked) {
        Theme.round(g, sx, sy, SLOT - 2, SLOT - 2, 0xFF0B1217);
        Theme.outline(g, sx, sy, SLOT - 2, SLOT - 2, marked ? 0xFF2EC4B6 : hover ? 0xFF1B6F68 : 0xFF24414A);
    }

    private void renderInventory(GuiGraphics g, int mx, int my) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        int[] slots = inventorySlots();
        // At most 9 columns, so a wide list still shows rows of nine as in the vanilla inventory.
        int cols = Math.min(9, cols());
        int sy0 = listY - scroll;
        int shown = 0;
        for (int i = 0; i < slots.length; i++) {
            int slot = slots[i];
            ItemStack s = player.m_150109_().m_8020_(slot);
            // While searching, empty and non-matching slots are left out and the remaining tiles
            // pack together with no gaps, so positions no longer follow slot order.
            if (!searchText.isBlank() && (s.m_41619_() || !matches(s))) continue;
            int col = shown % cols;
            int row = shown / cols;
            shown++;
            // Small gaps before the hotbar and before the offhand slot.
            int gap = (i >= 27 && searchText.isBlank()) ? 4 : 0;
            if (i == 36 && searchText.isBlank()) gap = 8;
            int sx = listX + col * SLOT;
            int sy = sy0 + row * SLOT + gap;
            boolean hover = mx >= sx && my >= sy && mx < sx + SLOT - 2 && my < sy + SLOT - 2;
            int used = inBasketSlot(slot);
            slotBox(g, sx, sy, hover, used > 0);
            if (!s.m_41619_()) {
                g.m_280480_(s, sx + 1, sy + 1);
                // The count shown is what is left after this order; 1 and nothing are left blank.
                int left = s.m_41613_() - used;
                g.m_280302_(font(), s, sx + 1, sy + 1, left == 1 || left <= 0 ? "" : String.valueOf(left));
                if (left <= 0) {
                    // Fully in the basket: dim the tile.
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(0, 0, 250);
                    g.m_280509_(sx + 1, sy + 1, sx + SLOT - 3, sy + SLOT - 3, 0xC0101820);
                    g.m_280168_().m_85849_();
                }
                if (hover) tipStack = s;
            }
        }
        // Placed below three main rows, the hotbar row, the offhand row and their gaps: 5 × 20 +
        // 16 = 116 pixels under the list top, before scroll.
        if (searchText.isBlank())
            g.m_280614_(font(), Component.m_237115_("supply.rkdcommander.inventory_hint"), listX,
                sy0 + 5 * SLOT + 16, 0xFF56707A, false);
    }

    private void renderStock(GuiGraphics g, int mx, int my) {
        if (!stockLoaded) {
            g.m_280614_(font(), Component.m_237115_("supply.rkdcommander.loading"), listX + 4, listY + 4, 0xFF8AA5A8, false);
            return;
        }
        if (!hasRemote) {
            Theme.wrapped(g, font(), Component.m_237115_("supply.rkdcommander.no_remote"), listX + 4, listY + 4, listW - 8, 0xFF8AA5A8);
            return;
        }
        int cols = cols();
        int shown = 0;
        for (int i = 0; i < stock.size(); i++) {
            ItemStack s = stock.get(i);
            if (!matches(s)) continue;
            int sx = listX + (shown % cols) * SLOT;
            int sy = listY - scroll + (shown / cols) * SLOT;
            shown++;
            // Tiles outside the list are skipped only after shown is counted, so grid positions
            // match those mouseClicked computes.
            if (sy > listY + listH || sy < listY - SLOT) continue;
            boolean hover = mx >= sx && my >= sy && mx < sx + SLOT - 2 && my < sy + SLOT - 2;
            // What remains after this order, e.g. count 2300 with 300 in the basket shows 2000 as
            // 2.0k.
            long left = stockCounts.get(i) - inBasketKey(s);
            slotBox(g, sx, sy, hover, inBasketKey(s) > 0);
            g.m_280480_(s, sx + 1, sy + 1);
            g.m_280302_(font(), s, sx + 1, sy + 1, compact(left)); // network totals run into the thousands
            if (hover) tipStack = s;
        }
    }

    /**
     * Below 1000 the plain number; below 100000 one decimal, e.g. 1500 gives 1.5k; from 100000
     * whole thousands by integer division, e.g. 250999 gives 250k.
     */
    static String compact(long n) {
        if (n < 1000) return String.valueOf(n);
        if (n < 100000) return String.format(Locale.ROOT, "%.1fk", n / 1000d);
        return (n / 1000) + "k";
    }

    private void renderShop(GuiGraphics g, int mx, int my) {
        if (shop == null) {
            g.m_280614_(font(), Component.m_237115_("supply.rkdcommander.loading"), listX + 4, listY + 4, 0xFF8AA5A8, false);
            return;
        }
        List<ShopEntry> rows = shopRows();
        if (rows.isEmpty())
            g.m_280614_(font(), Component.m_237115_("supply.rkdcommander.shop_empty"), listX + 4, listY + 4, 0xFF8AA5A8, false);
        boolean free = ClientState.perm("free");
        // Rows are 21 pixels tall on a 23-pixel pitch; rows wholly above the list are skipped and
        // drawing stops once a row starts below it.
        int ry = listY - scroll;
        for (ShopEntry e : rows) {
            if (ry > listY + listH) break;
            if (ry > listY - 24) {
                ItemStack s = e.stack();
                boolean hover = mx >= listX && my >= ry && mx < listX + listW && my < ry + 22;
                int inCart = inBasketEntry(e.id);
                Theme.round(g, listX, ry, listW, 21, hover ? 0xFF1C2C35 : 0xFF16222A);
                if (inCart > 0) g.m_280509_(listX, ry + 2, listX + 2, ry + 19, 0xFF2EC4B6);
                g.m_280480_(s, listX + 4, ry + 3);
                String name = s.m_41786_().getString() + (s.m_41613_() > 1 ? " ×" + s.m_41613_() : "");
                // With the free permission every price reads as free; otherwise priceText for a
                // single unit.
                String price = free ? Component.m_237115_("supply.rkdcommander.free").getString() : priceText(e, 1);
                int pw = font().m_92895_(price);
                g.m_280056_(font(), Theme.clip(font(), name, listW - pw - 34), listX + 24, ry + 3, 0xFFE6F1F1, false);
                g.m_280056_(font(), price, listX + listW - pw - 6, ry + 3, free ? 0xFF7BD88F : 0xFFF2C14E, false);
                // Second line: category · daily allowance · global stock · in cart. A negative
                // global stock is left out.
                List<String> info = new ArrayList<>();
                if (!e.category.isEmpty()) info.add(e.category);
                if (e.perPlayerDaily > 0)
                    info.add(Component.m_237110_("supply.rkdcommander.daily",
                        bought.m_128451_(e.id), e.perPlayerDaily).getString());
                if (e.globalStock >= 0)
                    info.add(Component.m_237110_("supply.rkdcommander.stock_left", e.globalStock).getString());
                if (inCart > 0) info.add(Component.m_237110_("supply.rkdcommander.in_cart", inCart).getString());
                g.m_280056_(font(), Theme.clip(font(), String.join(" · ", info), listW - 30), listX + 24, ry + 12,
                    inCart > 0 ? 0xFF2EC4B6 : 0xFF56707A, false);
                if (hover) tipStack = s;
            }
            ry += 23;
        }
    }

    static String levels(int n) {
        // Singular and plural come from two separate keys.
        return Component.m_237110_(n == 1 ? "supply.rkdcommander.level" : "supply.rkdcommander.levels", n).getString();
    }

    /**
     * Each part is multiplied by units: e.g. 3 levels and 2 currency items at 4 units give the
     * 12-levels text plus "8× " and the currency name. An entry with neither cost reads as free.
     */
    static String priceText(ShopEntry e, int units) {
        List<String> parts = new ArrayList<>();
        if (e.levels > 0) parts.add(levels(e.levels * units));
        if (e.currencyCount > 0)
            parts.add(e.currencyCount * units + "× " + new ItemStack(e.currencyItem()).m_41786_().getString());
        return parts.isEmpty() ? Component.m_237115_("supply.rkdcommander.free").getString() : String.join(" + ", parts);
    }

    // ------------------------------------------------------------------
    // Right column: recipient, method, basket
    // ------------------------------------------------------------------

    private void renderRight(GuiGraphics g, int mx, int my) {
        int rx = rightX + 6, ry = y + 6, rw = RIGHT_W - 12;
        Theme.caption(g, font(), Component.m_237115_("supply.rkdcommander.recipient"), rx, ry);
        ry += 12;
        // recipientBounds and basketRows are rebuilt every frame, and mouseClicked tests against
        // the rectangles of the last frame.
        recipientBounds.clear();
        int i = 0;
        int cw = (rw - 3) / 2;
        for (ClientState.Member m : ClientState.members) {
            // Only the first 8 online members get chips, two per row, so later ones cannot be
            // picked here.
            if (!m.online || i >= 8) continue;
            int cx = rx + (i % 2) * (cw + 3), cy = ry + (i / 2) * 18;
            boolean sel = m.id.equals(recipient);
            boolean hover = mx >= cx && my >= cy && mx < cx + cw && my < cy + 16;
            Theme.round(g, cx, cy, cw, 16, sel ? 0xF0173E40 : hover ? 0xF0243844 : 0xFF16222A);
            Theme.outline(g, cx, cy, cw, 16, sel ? 0xFF000000 | m.color : 0xFF24414A);
            Draw.face(g, m.id, cx + 4, cy + 4, 8, m.color, false);
            LocalPlayer self = Minecraft.m_91087_().f_91074_;
            String name = self != null && m.id.equals(self.m_20148_())
                ? Component.m_237115_("supply.rkdcommander.me").getString() : m.name;
            g.m_280056_(font(), Theme.clip(font(), name, cw - 20), cx + 16, cy + 4,
                sel ? 0xFF000000 | m.color : 0xFFE6F1F1, false);
            recipientBounds.add(new Object[]{new int[]{cx, cy, cw, 16}, m.id});
            i++;
        }
        ry += recipientRows() * 18 + 4;

        Theme.caption(g, font(), Component.m_237115_("supply.rkdcommander.delivery"), rx, ry);
        // Skips past the method cycle that init placed beneath the delivery caption.
        ry += 32;
        Theme.caption(g, font(), Component.m_237115_("supply.rkdcommander.basket"), rx, ry);
        ry += 12;

        // Basket rows stop above bottom, leaving room for summary, cost and the send button; lines
        // that do not fit still count toward the totals but get no row and take no clicks.
        int bottom = y + h - 52;
        int total = 0, stacks = 0;
        basketRows.clear();
        for (Line l : basket) {
            int max = Math.max(1, l.key.m_41741_());
            // A shop line counts entries, and each entry delivers its whole stack.
            int itemsPer = source == Source.SHOP ? Math.max(1, l.key.m_41613_()) : 1;
            int items = l.count * itemsPer;
            total += items;
            // Stacks are rounded up per line: e.g. 3 units of a 16-item shop stack give 48 items,
            // which is 3 stacks when the max is 16; 100 items with a max of 64 give 2.
            stacks += (items + max - 1) / max;
            if (ry + 18 > bottom) continue;
            boolean hover = mx >= rx && my >= ry && mx < rx + rw && my < ry + 17;
            Theme.round(g, rx, ry, rw, 17, hover ? 0xFF1C2C35 : 0xFF16222A);
            g.m_280480_(l.key.m_255036_(1), rx + 1, ry);
            String label = (source == Source.SHOP ? l.count + "× " : l.count + " ")
                + l.key.m_41786_().getString()
                + (source == Source.SHOP && l.key.m_41613_() > 1 ? " (" + items + ")" : "");
            g.m_280056_(font(), Theme.clip(font(), label, rw - 40), rx + 20, ry + 5, 0xFFE6F1F1, false);
            g.m_280056_(font(), "−", rx + rw - 22, ry + 5, 0xFF8AA5A8, false);
            g.m_280056_(font(), "+", rx + rw - 10, ry + 5, 0xFF8AA5A8, false);
            basketRows.add(new Object[]{new int[]{rx, ry, rw, 17}, l});
            ry += 18;
        }
        if (basket.isEmpty())
            Theme.wrapped(g, font(), Component.m_237115_("supply.rkdcommander.basket_empty"), rx, ry + 2, rw, 0xFF56707A);

        // The limits only colour the summary red and add a tooltip; send() does not check them.
        int maxItems = ClientState.perms.m_128451_("maxItems");
        int maxStacks = ClientState.perms.m_128451_("maxStacks");
        boolean over = total > maxItems || stacks > maxStacks;
        String sum = Component.m_237110_("supply.rkdcommander.summary", total, stacks,
            ClientState.perms.m_128451_("delay")).getString();
        g.m_280056_(font(), Theme.clip(font(), sum, rw), rx, y + h - 46, over ? 0xFFE5534B : 0xFF8AA5A8, false);
        if (source == Source.SHOP && shop != null && !basket.isEmpty()) {
            String cost = ClientState.perm("free") ? Component.m_237115_("supply.rkdcommander.free").getString() : cartCost();
            g.m_280056_(font(), Theme.clip(font(), Component.m_237110_("supply.rkdcommander.cost", cost).getString(), rw),
                rx, y + h - 36, 0xFFF2C14E, false);
        }
        if (over) tipIfHover(g, mx, my, rx, y + h - 47, rw, 10,
            Component.m_237110_("supply.rkdcommander.over_limit", maxItems, maxStacks));

        // Recent deliveries that are still under way.
        renderDeliveries(g, mx, my);
    }

    private void renderDeliveries(GuiGraphics g, int mx, int my) {
        List<ClientState.Delivery> active = new ArrayList<>();
        for (ClientState.Delivery d : ClientState.deliveries.values())
            // Done deliveries and ones unchanged for ten minutes are hidden.
            if (!d.state.equals("done") && System.currentTimeMillis() - d.changed < 600_000) active.add(d);
        if (active.isEmpty()) return;
        int bx = listX, by = y + h - 8 - Math.min(3, active.size()) * 11;
        g.m_280509_(bx - 2, by - 3, bx + listW + 2, y + h - 5, 0xF0101820);
        // At most three are shown, taken from the end of the map's iteration order, with the last
        // one at the top.
        for (int i = 0; i < Math.min(3, active.size()); i++) {
            ClientState.Delivery d = active.get(active.size() - 1 - i);
            Draw.glyph(g, MarkerType.SUPPLY.glyph, bx, by + i * 11, 0.9f, 0xFF000000 | MarkerType.SUPPLY.color);
            String text = Component.m_237110_("supply.rkdcommander.delivery_line." + d.state, d.from, d.to, d.items).getString();
            g.m_280056_(font(), Theme.clip(font(), text, listW - 14), bx + 12, by + i * 11, 0xFF8AA5A8, false);
        }
    }

    /**
     * Currencies are merged by display name: e.g. lines of 1 and 2 units priced 2 and 3 of the
     * same currency give 2 + 6 = 8.
     */
    private String cartCost() {
        // Sums levels and each currency over the basket; lines whose entry no longer exists are skipped.
        int levels = 0;
        Map<String, Integer> cur = new LinkedHashMap<>();
        for (Line l : basket) {
            ShopEntry e = shop.find(l.entry);
            if (e == null) continue;
            levels += e.levels * l.count;
            if (e.currencyCount > 0)
                cur.merge(new ItemStack(e.currencyItem()).m_41786_().getString(), e.currencyCount * l.count, Integer::sum);
        }
        List<String> parts = new ArrayList<>();
        if (levels > 0) parts.add(levels(levels));
        cur.forEach((c, n) -> parts.add(n + "× " + c));
        // Unlike priceText, an empty sum reads "0" rather than free.
        return parts.isEmpty() ? "0" : String.join(" + ", parts);
    }

    private void tipIfHover(GuiGraphics g, int mx, int my, int bx, int by, int bw, int bh, Component tip) {
        if (mx >= bx && my >= by && mx < bx + bw && my < by + bh) tipLines = List.of(tip);
    }

    private final List<Object[]> recipientBounds = new ArrayList<>();
    private final List<Object[]> basketRows = new ArrayList<>();

    /**
     * Drawn after everything else; both fields are cleared so a tooltip shows only in frames where
     * render set it again.
     */
    @Override
    void renderOver(GuiGraphics g, int mx, int my, float pt) {
        if (tipStack != null && !tipStack.m_41619_()) g.m_280153_(font(), tipStack, mx, my);
        else if (tipLines != null) g.m_280666_(font(), tipLines, mx, my);
        tipStack = null;
        tipLines = null;
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------

    @Override
    boolean mouseClicked(double mx, double my, int button) {
        // Recipient chips are tested first, then basket rows, and only then the list; a click
        // outside all three returns false.
        for (Object[] r : recipientBounds) {
            int[] b = (int[]) r[0];
            if (mx >= b[0] && my >= b[1] && mx < b[0] + b[2] && my < b[1] + b[3]) {
                recipient = (UUID) r[1];
                return true;
            }
        }
        for (Object[] r : basketRows) {
            int[] b = (int[]) r[0];
            if (mx >= b[0] && my >= b[1] && mx < b[0] + b[2] && my < b[1] + b[3]) {
                Line l = (Line) r[1];
                // The right 14 pixels form the plus zone and the 12 pixels left of it the minus
                // zone, matching the glyphs drawn at rw - 10 and rw - 22; a left-click elsewhere
                // on the row does nothing, while right-click anywhere removes the line.
                boolean plus = mx >= b[0] + b[2] - 14, minus = !plus && mx >= b[0] + b[2] - 26;
                // When Screen.m_96638_() is true the step is 5 units for shop lines or 16 items
                // otherwise.
                int step = Screen.m_96638_() ? (source == Source.SHOP ? 5 : 16) : 1;
                if (button == 1) basket.remove(l);
                else if (minus) {
                    l.count -= step;
                    if (l.count <= 0) basket.remove(l);
                } else if (plus) increase(l, step);
                return true;
            }
        }
        if (mx < listX || my < listY || mx >= listX + listW || my >= listY + listH) return false;
        switch (source) {
            // Repeats renderInventory's layout so the tile hit is the one drawn, and a change to
            // either needs mirroring. Right-click adds one item; otherwise the whole stack, or
            // half of it rounded down but at least 1 while Screen.m_96638_() is true.
            case INVENTORY -> {
                LocalPlayer player = Minecraft.m_91087_().f_91074_;
                int[] slots = inventorySlots();
                int cols = Math.min(9, cols());
                int shown = 0;
                for (int i = 0; i < slots.length; i++) {
                    ItemStack s = player.m_150109_().m_8020_(slots[i]);
                    if (!searchText.isBlank() && (s.m_41619_() || !matches(s))) continue;
                    int col = shown % cols, row = shown / cols;
                    shown++;
                    int gap = (i >= 27 && searchText.isBlank()) ? 4 : 0;
                    if (i == 36 && searchText.isBlank()) gap = 8;
                    int sx = listX + col * SLOT, sy = listY - scroll + row * SLOT + gap;
                    if (mx >= sx && my >= sy && mx < sx + SLOT - 2 && my < sy + SLOT - 2) {
                        if (button == 1) addInventory(slots[i], 1);
                        else addInventory(slots[i], Screen.m_96638_() ? Math.max(1, s.m_41613_() / 2) : s.m_41613_());
                        return true;
                    }
                }
            }
            case DISPENSER -> {
                int cols = cols();
                int shown = 0;
                for (int i = 0; i < stock.size(); i++) {
                    if (!matches(stock.get(i))) continue;
                    int sx = listX + (shown % cols) * SLOT, sy = listY - scroll + (shown / cols) * SLOT;
                    shown++;
                    if (mx >= sx && my >= sy && mx < sx + SLOT - 2 && my < sy + SLOT - 2) {
                        // Right-click adds one, Screen.m_96638_() adds 16, and a plain click adds
                        // m_41741_() of the item, all capped by addStock.
                        addStock(i, button == 1 ? 1 : (Screen.m_96638_() ? 16 : stock.get(i).m_41741_()));
                        return true;
                    }
                }
            }
            case SHOP -> {
                int ry = listY - scroll;
                for (ShopEntry e : shopRows()) {
                    // Only the y position is tested, since clicks outside the list were rejected
                    // above; the 1-pixel gap after each 22-pixel row hits nothing. Right-click
                    // removes one unit.
                    if (my >= ry && my < ry + 22) {
                        addShop(e, button == 1 ? -1 : (Screen.m_96638_() ? 5 : 1));
                        return true;
                    }
                    ry += 23;
                }
            }
        }
        return false;
    }

    /**
     * For dispenser lines the stock index is found by key match, keeping the last match; a line
     * whose item has left the stock cannot grow.
     */
    private void increase(Line l, int step) {
        if (source == Source.INVENTORY) addInventory(l.slot, step);
        else if (source == Source.DISPENSER) {
            int idx = -1;
            for (int i = 0; i < stock.size(); i++) if (ItemStack.m_150942_(stock.get(i), l.key)) idx = i;
            if (idx >= 0) addStock(idx, step);
        } else {
            ShopEntry e = shop == null ? null : shop.find(l.entry);
            if (e != null) addShop(e, step);
        }
    }

    @Override
    boolean mouseScrolled(double mx, double my, double delta) {
        if (mx < listX || my < listY || mx >= listX + listW || my >= listY + listH) return false;
        // One notch moves 20 pixels: e.g. scroll 40 with delta 1 gives 20.
        scroll = Mth.m_14045_(scroll - (int) (delta * SLOT), 0, 4000);
        return true;
    }

    /**
     * Only an empty basket or a missing recipient is rejected locally. Every line is sent with all
     * four fields, the unused ones at their defaults (slot -1, entry ""), and the supply.result
     * listener clears the basket on success.
     */
    private void send() {
        if (basket.isEmpty() || recipient == null) {
            ClientState.status(List.of(Component.m_237115_(basket.isEmpty()
                ? "supply.rkdcommander.error.empty" : "supply.rkdcommander.error.no_recipient")), false);
            return;
        }
        CompoundTag t = new CompoundTag();
        t.m_128362_("recipient", recipient);
        t.m_128359_("source", source.name());
        t.m_128359_("method", method.name());
        ListTag lines = new ListTag();
        for (Line l : basket) {
            CompoundTag lt = new CompoundTag();
            lt.m_128405_("slot", l.slot);
            lt.m_128365_("key", l.key.m_41739_(new CompoundTag()));
            lt.m_128405_("count", l.count);
            lt.m_128359_("entry", l.entry);
            lines.add(lt);
        }
        t.m_128365_("lines", lines);
        Net.toServer("supply.request", t);
    }

    // ------------------------------------------------------------------
    // UI-test hooks
    // ------------------------------------------------------------------

    public void uiTestSource(String s) {
        // Source.valueOf throws IllegalArgumentException for a name that is not a Source constant.
        setSource(Source.valueOf(s));
    }

    public void uiTestAddSlot(int slot, int n) {
        addInventory(slot, n);
    }

    public void uiTestAddShop(int index, int units) {
        List<ShopEntry> rows = shopRows();
        // The index refers to the filtered rows, so it depends on the current category and search.
        if (index < rows.size()) addShop(rows.get(index), units);
    }

    public void uiTestRecipient(UUID id, String m) {
        // Sets both statics directly, without the permission and membership checks that init
        // applies.
        recipient = id;
        method = Method.valueOf(m);
    }

    public void uiTestSend() {
        send();
    }
}
