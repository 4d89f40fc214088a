/*
 * Lets the player pick an item and hands it to the given consumer, then returns to the parent
 * screen. The constructor lists every registered item except Items.f_41852_ and gathers the
 * player's non-empty inventory stacks. A search field narrows only the registry list. Widget
 * building stores the registry grid's origin, width and height. Render, click hit-testing and
 * scrolling all reuse these with the same column math, so they must stay in step. Only the
 * registry grid is clipped and scrolls; the inventory grid above it stays fixed.
 */
package de.peldedor.commander.client.screen;

import de.peldedor.core.client.ui.Theme;
import de.peldedor.core.client.ui.Widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** An item picker: the player's inventory on top, all registered items below,
 *  with a search field. */
public final class ItemPickerScreen extends Screen {

    /**
     * Slot pitch in pixels. Each slot is drawn and hit-tested 2 pixels smaller, which leaves a gap
     * between slots.
     */
    private static final int SLOT = 20;

    private final Screen parent;
    private final Consumer<ItemStack> pick;
    private final List<ItemStack> all = new ArrayList<>();
    private List<ItemStack> inventory = new ArrayList<>();
    private List<ItemStack> filtered = new ArrayList<>();
    private String query = "";
    private int scroll;
    /**
     * Bounds of the registry grid: set in widget building, read by render, click and scroll.
     */
    private int gx, gy, gw, gh;
    /**
     * Cleared at the start of each frame and set by slot() for the stack under the pointer.
     */
    private ItemStack hover = ItemStack.f_41583_;

    public ItemPickerScreen(Screen parent, Consumer<ItemStack> pick) {
        super(Component.m_237115_("admin.rkdcommander.pick_item"));
        this.parent = parent;
        this.pick = pick;
        for (Item item : ForgeRegistries.ITEMS) {
            if (item == Items.f_41852_) continue;
            all.add(new ItemStack(item));
        }
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p != null) {
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                ItemStack s = p.m_150109_().m_8020_(i);
                if (!s.m_41619_()) inventory.add(s.m_41777_());
            }
        }
        filter();
    }

    private void filter() {
        String q = query.toLowerCase(Locale.ROOT);
        filtered = new ArrayList<>();
        for (ItemStack s : all) {
            // A stack matches on a blank query, on its lowercased display name containing q, or on
            // its registry id text containing q.
            if (q.isBlank()
                    || s.m_41786_().getString().toLowerCase(Locale.ROOT).contains(q)
                    || String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())).contains(q)) {
                filtered.add(s);
            }
        }
        // Every new query jumps back to the top, because the old offset may exceed the shorter
        // list.
        scroll = 0;
    }

    @Override
    protected void m_7856_() {
        int pw = Math.min(f_96543_ - 20, 420);
        int px = (f_96543_ - pw) / 2;
        gx = px + 8;
        // Width snaps down to whole slots: pw 420 gives (420 - 16) / 20 = 20 columns, so gw is
        // 400.
        gw = ((pw - 16) / SLOT) * SLOT;

        Widgets.Field f = new Widgets.Field(f_96547_, px + 8, 30, pw - 16, 16,
                Component.m_237115_("admin.rkdcommander.search"));
        f.m_94144_(query);
        f.m_94151_(s -> { query = s; filter(); });
        m_142416_(f);
        m_264313_(f);

        m_142416_(new Widgets.FlatButton(px + pw - 70, f_96544_ - 24, 62, 16,
                Component.m_237115_("gui.cancel"), this::m_7379_));

        // The grid starts at 50. If the player holds anything, it adds 14, then ceil(size / cols)
        // rows of 20, then 4, and finally 12 for its caption. For example, 25 stacks in 20 columns
        // give 50 + 14 + 40 + 4 + 12 = 120.
        gy = 50 + (inventory.isEmpty() ? 0 : 14 + ((inventory.size() + (gw / SLOT) - 1) / (gw / SLOT)) * SLOT + 4) + 12;
        // Leaves 30 pixels at the bottom for the cancel button row.
        gh = f_96544_ - gy - 30;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        int pw = Math.min(f_96543_ - 20, 420);
        int px = (f_96543_ - pw) / 2;
        Theme.round(g, px, 8, pw, f_96544_ - 12, 0xF2101820);
        Theme.outline(g, px, 8, pw, f_96544_ - 12, 0xFF24414A);
        Theme.caption(g, f_96547_, f_96539_, px + 8, 15);

        hover = ItemStack.f_41583_;
        int cols = gw / SLOT;
        int y = 50;
        if (!inventory.isEmpty()) {
            Theme.caption(g, f_96547_, Component.m_237115_("admin.rkdcommander.from_inventory"), gx, y);
            // Inventory slots start at y 62; the click handler relies on this same value.
            y += 12;
            for (int i = 0; i < inventory.size(); i++) {
                int sx = gx + (i % cols) * SLOT, sy = y + (i / cols) * SLOT;
                slot(g, inventory.get(i), sx, sy, mx, my);
            }
        }
        Theme.caption(g, f_96547_, Component.m_237110_("admin.rkdcommander.all_items", filtered.size()),
                gx, gy - 12);
        g.m_280588_(gx, gy, gx + gw, gy + gh);
        for (int i = 0; i < filtered.size(); i++) {
            int sx = gx + (i % cols) * SLOT, sy = gy + (i / cols) * SLOT - scroll;
            // Rows wholly outside the visible band are skipped; rows that are only partly visible
            // are drawn and clipped.
            if (sy < gy - SLOT || sy > gy + gh) continue;
            // The pointer counts only inside the grid, where the clipped slots show.
            slot(g, filtered.get(i), sx, sy, mx, my >= gy && my < gy + gh ? my : Integer.MIN_VALUE);
        }
        g.m_280618_();

        super.m_88315_(g, mx, my, pt);
        if (!hover.m_41619_()) g.m_280153_(f_96547_, hover, mx, my);
    }

    private void slot(GuiGraphics g, ItemStack s, int sx, int sy, int mx, int my) {
        // Hover tests the 18-pixel drawn square, not the 20-pixel pitch, so the gap is never
        // hovered.
        boolean h = mx >= sx && my >= sy && mx < sx + SLOT - 2 && my < sy + SLOT - 2;
        Theme.round(g, sx, sy, SLOT - 2, SLOT - 2, h ? 0xFF1C2C35 : 0xFF0B1217);
        g.m_280480_(s, sx + 1, sy + 1);
        g.m_280370_(f_96547_, s, sx + 1, sy + 1);
        if (h) hover = s;
    }

    @Override
    public boolean m_6375_(double mx, double my, int b) {
        if (super.m_6375_(mx, my, b)) return true;
        int cols = gw / SLOT;
        if (!inventory.isEmpty()) {
            // 50 plus the 12-pixel caption, matching where render draws the inventory rows.
            int y = 62;
            for (int i = 0; i < inventory.size(); i++) {
                int sx = gx + (i % cols) * SLOT, sy = y + (i / cols) * SLOT;
                if (mx >= sx && my >= sy && mx < sx + SLOT - 2 && my < sy + SLOT - 2) {
                    choose(inventory.get(i));
                    return true;
                }
            }
        }
        if (mx >= gx && mx < gx + gw && my >= gy && my < gy + gh) {
            int col = (int) (mx - gx) / SLOT;
            // Adding scroll maps the pointer into list coordinates. For example, 30 pixels below
            // gy with scroll 40 gives row 70 / 20 = 3. A click in the empty end of the last row
            // gives an index past the list and is ignored.
            int row = (int) (my - gy + scroll) / SLOT;
            int i = row * cols + col;
            if (i >= 0 && i < filtered.size()) {
                choose(filtered.get(i));
                return true;
            }
        }
        return false;
    }

    private void choose(ItemStack s) {
        pick.accept(s.m_255036_(1));
        m_7379_();
    }

    @Override
    public boolean m_6050_(double mx, double my, double d) {
        // max(1) keeps the division defined when the grid is narrower than one slot.
        int cols = Math.max(1, gw / SLOT);
        int rows = (filtered.size() + cols - 1) / cols;
        // One wheel step moves two rows (40 pixels). The offset is clamped between 0 and content
        // height minus gh. For example, 103 items in 20 columns make 6 rows, or 120 pixels, so
        // with gh 100 the limit is 20.
        scroll = Mth.m_14045_(scroll - (int) (d * SLOT * 2), 0, Math.max(0, rows * SLOT - gh));
        return true;
    }

    @Override
    public void m_7379_() {
        // Both cancel and a pick land here and show parent again.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() { return false; }
}
