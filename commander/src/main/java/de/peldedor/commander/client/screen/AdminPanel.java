/*
 * Client-side admin panel with three sub-tabs: it edits the shop's offers, edits the server rules,
 * and browses the audit log. Data arrives through the "admin" and "audit" listeners registered in
 * init and is parsed into the rules, shop and audit fields. Each edit sets a dirty flag, and
 * render reads that flag every frame to enable saving. init builds every widget from fields, so
 * state that must outlast screen.rebuildPublic() lives in fields: selection, checks, filters and
 * scroll offsets. save sends the whole shop or the whole rules object back to the server as
 * gzipped JSON.
 */
package de.peldedor.commander.client.screen;

import de.peldedor.commander.audit.AuditLog;
import de.peldedor.commander.client.ClientNet;
import de.peldedor.commander.client.ClientState;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.preset.ShopPresetType;
import de.peldedor.commander.rules.Access;
import de.peldedor.commander.rules.Rules;
import de.peldedor.commander.server.ServerNet;
import de.peldedor.commander.shop.Shop;
import de.peldedor.commander.shop.ShopEntry;
import de.peldedor.core.client.ui.Theme;
import de.peldedor.core.client.ui.Widgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** The admin surface: the offer editor, the rule editor and the audit log. */
public final class AdminPanel extends Panel {

    /**
     * The order of the constants sets the order of the tab buttons, which are placed 78 px apart.
     * Each lowercased name forms part of the tab's translation key.
     */
    public enum Sub { SHOP, RULES, AUDIT }

    /**
     * This field is static, so the chosen sub-tab is shared by every AdminPanel and is still
     * selected when a panel is built again. That is why init can ask for the audit log when a
     * panel opens on the audit tab.
     */
    private static Sub sub = Sub.SHOP;

    /**
     * Both stay null until the first "admin" reply. render, mouseClicked and mouseScrolled check
     * loaded before touching them, and init returns before building any editor.
     */
    private Rules rules;
    private Shop shop;
    /**
     * False until onAdmin runs. revert sets it back to false, so the loading text shows again
     * until the server's copy arrives.
     */
    private boolean loaded;
    /**
     * There is one flag per tab, so the save button and the unsaved notice reflect only the tab
     * being shown. onAdmin clears both flags; save clears the flag of the tab it sends.
     */
    private boolean rulesDirty;
    private boolean shopDirty;

    AdminPanel(CommanderScreen screen) { super(screen); }

    /**
     * Builds the tab row, then save, revert and the current sub-tab's editor once data is loaded.
     * The listeners are registered on every call, and removed unregisters them by key. admin.get
     * is sent only while nothing is loaded, so a rebuild after loading does not fetch again.
     */
    @Override
    void init(int x, int y, int w, int h) {
        super.init(x, y, w, h);
        ClientNet.listen("admin", this::onAdmin);
        ClientNet.listen("audit", this::onAudit);
        if (!loaded) Net.toServer("admin.get", new CompoundTag());
        // A panel reopened on the audit tab asks for the log as the tab button does.
        if (!loaded && sub == Sub.AUDIT) requestAudit();
        // The button references are cleared first. The audit tab and the loading state create no
        // buttons, and render must not then update buttons left over from an earlier build.
        saveBtn = null;
        revertBtn = null;
        // Sub-tabs decide which editor area is drawn; save only makes sense for the tabs with data.
        int bx = x + 6;
        for (Sub s : Sub.values()) {
            var b = new Widgets.FlatButton(bx, y + 4, 76, 16,
                    Component.m_237115_("admin.rkdcommander.sub." + s.name().toLowerCase(java.util.Locale.ROOT)), () -> {
                        sub = s;
                        // The log is fetched only the first time the tab is opened. Later visits
                        // show the cached entries until the refresh button is pressed.
                        if (s == Sub.AUDIT && !auditLoaded) requestAudit();
                        screen.rebuildPublic();
                    });
            b.selected(sub == s);
            screen.add(b);
            bx += 78;
        }
        // Before the first reply only the tab buttons exist, and render draws the loading text
        // instead of any editor.
        if (!loaded) return;
        if (sub != Sub.AUDIT) {
            var save = new Widgets.FlatButton(x + w - 86, y + 4, 80, 16,
                    Component.m_237115_("admin.rkdcommander.save"), this::save);
            save.style(Widgets.Style.ACCENT);
            saveBtn = save;
            screen.add(save);
            var revert = new Widgets.FlatButton(x + w - 170, y + 4, 80, 16,
                    Component.m_237115_("admin.rkdcommander.revert"), () -> {
                        // Revert drops local edits by fetching again. loaded goes false, so render
                        // shows loading until onAdmin replaces both rules and shop with the
                        // server's copy.
                        loaded = false;
                        rulesDirty = false;
                        shopDirty = false;
                        Net.toServer("admin.get", new CompoundTag());
                    });
            revertBtn = revert;
            screen.add(revert);
        }
        switch (sub) {
            case SHOP -> initShop();
            case RULES -> initRules();
            case AUDIT -> initAudit();
        }
    }

    @Override
    void removed() {
        // Unregisters both keys that init registered, so replies no longer reach this panel once
        // it is removed.
        ClientNet.unlisten("admin");
        ClientNet.unlisten("audit");
    }

    /**
     * Unpacks the two gzipped JSON strings of the reply. If either part fails to parse, both fall
     * back to fresh defaults instead of mixing old and new data. The panel still counts as loaded
     * in that case.
     */
    private void onAdmin(CompoundTag t) {
        try {
            rules = Rules.fromJson(ServerNet.gunzip(t.m_128463_("rules")));
            shop = Shop.fromJson(ServerNet.gunzip(t.m_128463_("shop")));
        } catch (RuntimeException e) {
            rules = new Rules();
            shop = new Shop();
        }
        loaded = true;
        rulesDirty = false;
        shopDirty = false;
        // selected is an index into the entry list, so it is dropped when the new list is too
        // short. For example, selected 5 with 3 entries becomes -1.
        if (selected >= shop.entries.size()) selected = -1;
        screen.rebuildPublic();
    }

    /**
     * Parses the audit page into a mutable list. A JSON null gives an empty list, and so does a
     * parse error. auditTotal is the server's count, which the header shows next to the number of
     * entries actually received.
     */
    private void onAudit(CompoundTag t) {
        try {
            AuditLog.Entry[] arr = Rules.GSON.fromJson(ServerNet.gunzip(t.m_128463_("json")),
                    AuditLog.Entry[].class);
            audit = arr == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(arr));
        } catch (RuntimeException e) {
            audit = new ArrayList<>();
        }
        auditTotal = t.m_128451_("total");
        auditLoaded = true;
    }

    private void requestAudit() {
        // Sends the current filter text and kind. An empty kind string means all kinds, matching
        // the first option of the kind cycle.
        CompoundTag t = new CompoundTag();
        t.m_128359_("filter", auditFilter);
        t.m_128359_("kind", auditKind);
        Net.toServer("admin.audit", t);
    }

    /**
     * Kept so render can switch both buttons each frame from the dirty flag without rebuilding
     * anything.
     */
    private Widgets.FlatButton saveBtn;
    private Widgets.FlatButton revertBtn;

    /**
     * Sends the whole data of the shown tab to the server as gzipped JSON. It clears that tab's
     * dirty flag at once, without waiting for any reply. Rules are sent without any client-side
     * check.
     */
    private void save() {
        CompoundTag t = new CompoundTag();
        if (sub == Sub.SHOP) {
            // Validate first so errors show here instead of being sent.
            var errors = shop.copy().validate();
            if (!errors.isEmpty()) {
                ClientState.status(errors, false);
                return;
            }
            t.m_128382_("json", ServerNet.gzip(shop.toJson()));
            Net.toServer("admin.shop", t);
            shopDirty = false;
        } else {
            t.m_128382_("json", ServerNet.gzip(rules.toJson()));
            Net.toServer("admin.rules", t);
            rulesDirty = false;
        }
        screen.rebuildPublic();
    }

    /**
     * Rebuilds only on the clean-to-dirty transition. Further edits just keep the flag set and
     * leave the current widgets in place.
     */
    private void shopChanged() {
        if (!shopDirty) {
            shopDirty = true;
            screen.rebuildPublic();
        }
    }

    /**
     * Same transition rule as shopChanged, applied to the rule editor.
     */
    private void rulesChanged() {
        if (!rulesDirty) {
            rulesDirty = true;
            screen.rebuildPublic();
        }
    }

    /** The shop editor — single offers with live preview and import/export. */
    private int selected = -1;
    /**
     * Keyed by id rather than index, so checks survive filtering and the index shifts caused by
     * deletion. duplicate gives each copy a fresh 8-character id so the copy can be checked
     * separately.
     */
    private final Set<String> checked = new HashSet<>(); //entry ids ticked for bulk editing
    /**
     * Kept across rebuilds. Changing it resets listScroll to 0, so the filtered list starts at its
     * top.
     */
    private String search = "";
    private String categoryFilter = ""; //empty = all
    /**
     * The list's scroll offset in pixels. mouseScrolled clamps it to the number of filtered rows
     * times 18.
     */
    private int listScroll;
    /**
     * Kept exactly as typed. It is parsed only when the price button is pressed.
     */
    private String factor = "1.5"; //bulk price multiplier
    /**
     * Scroll offset of the rule form and the total height of all rule rows. initRules sets the
     * height; render's scroll bar and mouseScrolled's clamp both use these values.
     */
    private int formScroll;
    private int formHeight;

    /** Indices of the entries shown in the list, in list order, honoring the filters. */
    private java.util.List<Integer> visibleEntries() {
        // The query is lowercased once. Names and categories are lowercased before matching, but
        // the item id is matched as stored. For example, "Bread" becomes "bread" and matches item
        // "minecraft:bread". A blank query skips text matching entirely. A non-empty category
        // filter must equal the entry's category exactly.
        java.util.List<Integer> out = new ArrayList<>();
        String q = search.toLowerCase(java.util.Locale.ROOT);
        for (int i = 0; i < shop.entries.size(); i++) {
            var e = shop.entries.get(i);
            if (!categoryFilter.isEmpty() && !categoryFilter.equals(e.category)) continue;
            if (!q.isBlank()) {
                var s = e.stack();
                String name = s.m_41619_() ? e.item : s.m_41786_().getString();
                if (!name.toLowerCase(java.util.Locale.ROOT).contains(q)
                        && !e.item.contains(q) && !e.category.toLowerCase(java.util.Locale.ROOT).contains(q)) continue;
            }
            out.add(i);
        }
        return out;
    }

    private void initShop() {
        // The list takes at least 200 px, or 55% of the inner width; the editor gets the rest. For
        // example, x = 0 and w = 420 give lw = 402*55/100 = 221, ex = 235 and ew = 179.
        lx = x + 6;
        lw = Math.max(200, (w - 18) * 55 / 100);
        ly = y + 44;
        // lh leaves 44 px above the list for the tab and search rows, and 46 px below it for the
        // two button rows and the count line.
        lh = h - 44 - 46;
        ex = lx + lw + 8;
        ew = x + w - ex - 6;

        // Search + category filter row above the list.
        var sf = new Widgets.Field(font(), lx, y + 24, lw - 104, 16,
                Component.m_237115_("admin.rkdcommander.search"));
        sf.m_94144_(search);
        // Only the fields change here, with no rebuild. render recomputes visibleEntries every
        // frame, so the list follows the new text at once.
        sf.m_94151_(s -> {
            search = s;
            listScroll = 0;
        });
        screen.add(sf);
        // The option list starts with the empty string, which means all categories. A stored
        // filter that no longer exists in the shop, for example after its last entry was deleted,
        // is reset to all.
        java.util.List<String> cats = new ArrayList<>();
        cats.add("");
        for (String c : shop.categories()) if (!c.isEmpty()) cats.add(c);
        if (!cats.contains(categoryFilter)) categoryFilter = "";
        screen.add(new Widgets.Cycle<>(lx + lw - 100, y + 24, 100, 16, Component.m_237119_(), cats,
                c -> c.isEmpty() ? Component.m_237115_("supply.rkdcommander.all_categories") : Component.m_237113_(c),
                () -> categoryFilter,
                c -> {
                    categoryFilter = c;
                    listScroll = 0;
                }));

        // List buttons: new / duplicate / delete / select all.
        int by = y + h - 40;
        // Four equal buttons with 2 px gaps. For example, lw = 221 gives bw = 215/4 = 53.
        int bw = (lw - 6) / 4;
        screen.add(small(lx, by, bw, "admin.rkdcommander.shop.new", () -> {
            // A new offer defaults to 8 bread for one unit of the shop's first currency, or
            // emerald when the list is empty. It takes the filtered category so it stays visible,
            // and it is opened in the editor.
            var e = new ShopEntry();
            e.item = "minecraft:bread";
            e.count = 8;
            e.currency = shop.currencies.isEmpty() ? "minecraft:emerald" : shop.currencies.get(0);
            e.currencyCount = 1;
            e.category = categoryFilter;
            shop.entries.add(e);
            selected = shop.entries.size() - 1;
            shopDirty = true;
            screen.rebuildPublic();
        }));
        screen.add(small(lx + bw + 2, by, bw, "admin.rkdcommander.shop.duplicate", () -> {
            // The copy is inserted right after the original and becomes the selection. Without a
            // selection the button does nothing.
            if (selected >= 0) {
                var copy = shop.entries.get(selected).copy();
                copy.id = java.util.UUID.randomUUID().toString().substring(0, 8);
                shop.entries.add(selected + 1, copy);
                selected++;
                shopDirty = true;
                screen.rebuildPublic();
            }
        }));
        screen.add(small(lx + 2 * (bw + 2), by, bw, "admin.rkdcommander.shop.delete", () -> {
            // Checked entries take precedence. If anything is checked, all checked ids are removed
            // and the selection is dropped. Otherwise the selected offer is removed. With neither,
            // the method returns without marking the shop dirty.
            if (!checked.isEmpty()) {
                shop.entries.removeIf(e -> checked.contains(e.id));
                checked.clear();
                selected = -1;
            } else if (selected >= 0) {
                shop.entries.remove(selected);
                selected = -1;
            } else return;
            shopDirty = true;
            screen.rebuildPublic();
        }).style(Widgets.Style.DANGER));
        screen.add(small(lx + 3 * (bw + 2), by, bw, "admin.rkdcommander.shop.check_all", () -> {
            // Toggles the visible rows as a group. If every visible row is already checked, all of
            // them are unchecked; otherwise the missing ones are added. Rows hidden by the filters
            // keep their state. An empty view changes nothing.
            java.util.List<Integer> vis = visibleEntries();
            boolean all = vis.stream().allMatch(i -> checked.contains(shop.entries.get(i).id));
            for (int i : vis) {
                if (all) checked.remove(shop.entries.get(i).id);
                else checked.add(shop.entries.get(i).id);
            }
        }));

        // Bulk actions act on the checked rows, or the selected row when nothing is checked.
        by += 18;
        // Four bulk buttons plus a 34 px factor field share this row. For example, lw = 221 gives
        // bw2 = 179/4 = 44.
        int bw2 = (lw - 8 - 34) / 4;
        screen.add(small(lx, by, bw2, "admin.rkdcommander.bulk.enable", () -> bulk(e -> e.enabled = true))
                .tip(Component.m_237115_("admin.rkdcommander.bulk.tip")));
        screen.add(small(lx + bw2 + 2, by, bw2, "admin.rkdcommander.bulk.disable",
                () -> bulk(e -> e.enabled = false)));
        screen.add(small(lx + 2 * (bw2 + 2), by, bw2, "admin.rkdcommander.bulk.category", () -> {
            // The target category is read when the button is pressed. It is the selected offer's
            // category if one is open; otherwise it is the current filter, which may be empty.
            String cat = selected >= 0 ? shop.entries.get(selected).category : categoryFilter;
            bulk(e -> e.category = cat);
        }).tip(Component.m_237115_("admin.rkdcommander.bulk.category.tip")));
        screen.add(small(lx + 3 * (bw2 + 2), by, bw2, "admin.rkdcommander.bulk.price", () -> {
            double f;
            try {
                // A comma is accepted as the decimal separator, and unparsable text makes the
                // button do nothing. Both prices are multiplied and then rounded. For example,
                // factor 1.5 turns 3 levels into 5 (from 4.5) and 7 currency into 11 (from 10.5).
                f = Double.parseDouble(factor.replace(',', '.'));
            } catch (NumberFormatException nope) {
                return;
            }
            bulk(e -> {
                e.levels = (int) Math.round(e.levels * f);
                e.currencyCount = (int) Math.round(e.currencyCount * f);
            });
        }).tip(Component.m_237115_("admin.rkdcommander.bulk.price.tip")));
        var ff = new Widgets.Field(font(), lx + 4 * (bw2 + 2), by, 34, 14, Component.m_237113_("×"));
        ff.m_94144_(factor);
        ff.m_94151_(s -> factor = s);
        screen.add(ff);

        initEditor();
    }

    /**
     * Builds the 14 px high buttons used by the list, bulk and import rows.
     */
    private Widgets.FlatButton small(int x, int y, int w, String key, Runnable r) {
        return new Widgets.FlatButton(x, y, w, 14, Component.m_237115_(key), r);
    }

    /** Runs a change over all checked rows — or the selected row when nothing is checked. */
    private void bulk(java.util.function.Consumer<ShopEntry> change) {
        // n counts the changed entries. It decides whether to fall back to the selected row, and
        // it is the number shown in the status message; three checked rows report 3. With no
        // checks and no selection, nothing runs and no status appears.
        int n = 0;
        for (var e : shop.entries) {
            if (checked.contains(e.id)) {
                change.accept(e);
                n++;
            }
        }
        if (n == 0 && selected >= 0) {
            change.accept(shop.entries.get(selected));
            n = 1;
        }
        if (n > 0) {
            ClientState.status(List.of(Component.m_237110_("admin.rkdcommander.bulk.done", n)), true);
            shopDirty = true;
            screen.rebuildPublic();
        }
    }

    /**
     * Geometry of the list (lx, ly, lw, lh) and of the editor column (ex, ew). initShop sets these
     * fields, and renderShop, shopClick and mouseScrolled read them between rebuilds.
     */
    private int lx, ly, lw, lh, ex, ew;

    private void initEditor() {
        // The shop-wide controls are built first, at the bottom of the editor column. The method
        // then returns early unless a valid offer is selected. Otherwise it adds one row per field
        // of that entry, and each row moves ey down. The lambdas capture the entry object, not its
        // index.
        int ey = y + 24;
        int labelW = 64;
        int fw = ew - labelW;

        //The currency list applies to the whole shop, so it is always editable.
        int bottom = y + h - 40;
        var cur = new Widgets.Field(font(), ex + labelW, bottom, fw, 14,
                Component.m_237113_("minecraft:emerald"));
        cur.m_94199_(1000);
        cur.m_94144_(String.join(", ", shop.currencies));
        // Splits on commas, drops blank parts and trims the rest, so "a, ,b" gives [a, b]. The
        // list is stored and marked dirty only when it differs from the current one. Changing only
        // the spacing therefore has no effect.
        cur.m_94151_(s -> {
            List<String> list = new ArrayList<>();
            for (String part : s.split(",")) if (!part.isBlank()) list.add(part.trim());
            if (!list.equals(shop.currencies)) {
                shop.currencies = list;
                shopDirty = true;
            }
        });
        screen.add(cur);
        screen.add(new Widgets.Label(ex, bottom, labelW - 4, 14,
                () -> Component.m_237115_("admin.rkdcommander.currencies"), 0xFF8AA5A8));
        // The three buttons under the currency row split the column width, with 2 px gaps.
        int bw = (ew - 4) / 3;
        screen.add(small(ex, bottom + 18, bw, "admin.rkdcommander.import", this::importClipboard)
                .tip(Component.m_237115_("admin.rkdcommander.import.tip")));
        screen.add(small(ex + bw + 2, bottom + 18, bw, "admin.rkdcommander.export", this::export)
                .tip(Component.m_237115_("admin.rkdcommander.export.tip")));
        screen.add(small(ex + 2 * (bw + 2), bottom + 18, bw, "admin.rkdcommander.library", this::library)
                .tip(Component.m_237115_("admin.rkdcommander.library.tip")));

        // The range is checked as well as the sign, because a stale index could point past a
        // shorter list.
        if (selected < 0 || selected >= shop.entries.size()) return;
        ShopEntry e = shop.entries.get(selected);

        //Pick the item from a picker instead of typing its id.
        ey += 12;
        screen.add(new Widgets.FlatButton(ex + ew - 74, ey + 2, 74, 16,
                Component.m_237115_("admin.rkdcommander.pick_item"),
                () -> net.minecraft.client.Minecraft.m_91087_().m_91152_(
                        new ItemPickerScreen(screen, s -> {
                            // The picker replaces the item through setStack, but the previous
                            // count is kept. It is clamped to the 1–576 range that the count row
                            // also enforces.
                            int c = e.count;
                            e.setStack(s);
                            e.count = Math.max(1, Math.min(c, 576));
                            shopDirty = true;
                        }))).tip(Component.m_237115_("admin.rkdcommander.pick_item.tip")));
        ey += 24;
        ey = intRow(ey, labelW, fw, "admin.rkdcommander.field.count",
                () -> e.count, v -> e.count = v, 1, 576);

        ey = intRow(ey, labelW, fw, "admin.rkdcommander.field.levels",
                () -> e.levels, v -> e.levels = v, 0, Shop.MAX_LEVELS);

        //Currency is picked from the shop's currency list, shown by item name.
        java.util.List<String> currencies = new ArrayList<>(shop.currencies);
        // The entry's own currency is appended when the shop list lacks it, so the cycle can still
        // show and keep that value.
        if (!currencies.contains(e.currency)) currencies.add(e.currency);
        screen.add(new Widgets.Label(ex, ey, labelW - 4, 14,
                () -> Component.m_237115_("admin.rkdcommander.field.currency"), 0xFF8AA5A8));
        screen.add(new Widgets.Cycle<>(ex + labelW, ey, fw, 14, Component.m_237119_(), currencies,
                c -> {
                    // If the lookup returns null, the raw id is shown as text instead of an item
                    // name.
                    var it = net.minecraftforge.registries.ForgeRegistries.ITEMS
                            .getValue(net.minecraft.resources.ResourceLocation.m_135820_(c));
                    return it == null ? Component.m_237113_(c) : new ItemStack(it).m_41786_();
                },
                () -> e.currency,
                c -> {
                    e.currency = c;
                    shopDirty = true;
                }));
        ey += 17;

        ey = intRow(ey, labelW, fw, "admin.rkdcommander.field.currency_count",
                () -> e.currencyCount, v -> e.currencyCount = v, 0, Shop.MAX_CURRENCY);

        //Category groups offers in the list and feeds the category filter.
        screen.add(new Widgets.Label(ex, ey, labelW - 4, 14,
                () -> Component.m_237115_("admin.rkdcommander.field.category"), 0xFF8AA5A8));
        var cat = new Widgets.Field(font(), ex + labelW, ey, fw, 14,
                Component.m_237115_("admin.rkdcommander.field.category.hint"));
        cat.m_94199_(32);
        cat.m_94144_(e.category);
        cat.m_94151_(s -> {
            // Stores the text and sets the dirty flag only when it differs from the stored
            // category, so getting the same text back changes nothing.
            if (!s.equals(e.category)) {
                e.category = s;
                shopDirty = true;
            }
        });
        screen.add(cat);
        ey += 17;

        ey = intRow(ey, labelW, fw, "admin.rkdcommander.field.daily",
                () -> e.perPlayerDaily, v -> e.perPlayerDaily = v, 0, 10000);

        ey = intRow(ey, labelW, fw, "admin.rkdcommander.field.stock",
                () -> e.globalStock, v -> e.globalStock = v, -1, 1000000);

        screen.add(new Widgets.Toggle(ex, ey, ew, 14,
                Component.m_237115_("admin.rkdcommander.field.enabled"), () -> e.enabled, v -> {
                    e.enabled = v;
                    shopDirty = true;
                }));
    }

    /**
     * Adds a labelled integer field and returns the y of the next row. Non-numeric text, or a
     * value outside min..max, marks the field invalid and leaves the entry untouched. For example,
     * typing 600 in the count row flags the field and keeps the old count. Valid changes set
     * shopDirty directly, with no rebuild.
     */
    private int intRow(int ey, int labelW, int fw, String key, IntSupplier get, IntConsumer set,
                       int min, int max) {
        screen.add(new Widgets.Label(ex, ey, labelW - 4, 14,
                () -> Component.m_237115_(key), 0xFF8AA5A8));
        var f = new Widgets.Field(font(), ex + labelW, ey, fw, 14,
                Component.m_237113_(String.valueOf(min)));
        f.m_94144_(String.valueOf(get.getAsInt()));
        f.m_94151_(s -> {
            try {
                int v = Integer.parseInt(s.trim());
                f.invalid = v < min || v > max;
                if (!f.invalid && v != get.getAsInt()) {
                    set.accept(v);
                    shopDirty = true;
                }
            } catch (NumberFormatException nope) {
                f.invalid = true;
            }
        });
        // The tooltip key is the row key with ".tip" appended.
        f.m_257544_(Tooltip.m_257550_(Component.m_237115_(key + ".tip")));
        screen.add(f);
        return ey + 17;
    }

    /**
     * Replaces the whole shop with the JSON on the clipboard. A parse error, or an empty offer set
     * with no validation errors, shows import_failed and keeps the old shop. An import with
     * validation errors is still applied, but the errors appear as a failure status, and save will
     * refuse the shop until they are fixed.
     */
    private void importClipboard() {
        String text = net.minecraft.client.Minecraft.m_91087_().f_91068_.m_90876_();
        try {
            Shop s = Shop.fromJson(text);
            // Validate the whole offer set, not just that the file parsed.
            var errors = s.copy().validate();
            // Thrown on purpose, so an empty shop goes through the same catch as a parse error.
            if (s.entries.isEmpty() && errors.isEmpty()) throw new IllegalArgumentException("empty");
            shop = s;
            // Indices and ids from the old shop mean nothing in the new one, so the selection and
            // all checks are cleared.
            selected = -1;
            checked.clear();
            shopDirty = true;
            ClientState.status(errors.isEmpty()
                    ? List.of(Component.m_237110_("admin.rkdcommander.imported", s.entries.size()))
                    : errors, errors.isEmpty());
            screen.rebuildPublic();
        } catch (RuntimeException ex) {
            ClientState.status(List.of(Component.m_237115_("admin.rkdcommander.import_failed")), false);
        }
    }

    private void export() {
        // The clipboard is written first, so the copy exists even when writing the file fails. In
        // that case only the status text changes.
        String json = shop.toJson();
        net.minecraft.client.Minecraft.m_91087_().f_91068_.m_90911_(json);
        //Also write a timestamped file next to the clipboard copy.
        try {
            java.nio.file.Path dir = net.minecraft.client.Minecraft.m_91087_().f_91069_.toPath().resolve("rkdcommander");
            java.nio.file.Files.createDirectories(dir);
            // The name carries the local time as yyyyMMdd-HHmmss, so exports made in different
            // seconds get different files.
            java.nio.file.Path file = dir.resolve("shop-"
                    + new java.text.SimpleDateFormat("yyyyMMdd-HHmmss").format(new java.util.Date()) + ".json");
            java.nio.file.Files.writeString(file, json, java.nio.charset.StandardCharsets.UTF_8);
            ClientState.status(List.of(Component.m_237110_("admin.rkdcommander.exported",
                    "rkdcommander/" + file.getFileName())), true);
        } catch (Exception io) {
            ClientState.status(List.of(Component.m_237115_("admin.rkdcommander.exported_clipboard")), true);
        }
    }

    private void library() {
        // Hands callbacks to the preset library. saveCurrent wraps the current shop as a preset
        // named with its entry count. applyLocal replaces the shop with a preset's contents, or
        // reports a failure and changes nothing if the conversion throws. applyLocal does not call
        // rebuildPublic itself.
        var ctx = new de.peldedor.core.client.preset.LibraryContext();
        ctx.saveCurrent = () -> ShopPresetType.of(shop,
                Component.m_237110_("admin.rkdcommander.shop_preset_name", shop.entries.size()).getString());
        ctx.applyLocal = preset -> {
            try {
                shop = ShopPresetType.shopOf(preset);
                selected = -1;
                shopDirty = true;
            } catch (RuntimeException ex) {
                ClientState.status(List.of(Component.m_237115_("admin.rkdcommander.import_failed")), false);
            }
        };
        de.peldedor.core.client.preset.PresetLibraryScreen.open(screen, ShopPresetType.ID, ctx);
    }

    private void renderShop(GuiGraphics g, int mx, int my) {
        // Draws the backgrounds, the filtered list and the header of the open offer. Rows are 18
        // px apart and drawn 17 px tall. Only rows from 20 px above the list top down to its
        // bottom are drawn.
        Theme.round(g, lx - 4, y + 22, lw + 8, h - 24, 0xE0101820);
        Theme.round(g, ex - 4, y + 22, ew + 8, h - 24, 0xE0101820);
        List<Integer> vis = visibleEntries();

        // List with clipped scrolling; each row: checkbox, icon, name (+ levels/currency).
        g.m_280588_(lx, ly, lx + lw, ly + lh);
        int ry = ly - listScroll;
        for (int idx : vis) {
            if (ry > ly + lh) break;
            if (ry > ly - 20) {
                ShopEntry e = shop.entries.get(idx);
                // Hover also requires the pointer inside the list box, so a row cut off by the
                // clip edge is not highlighted from outside the list.
                boolean hover = mx >= lx && my >= ry && mx < lx + lw && my < ry + 18 && my >= ly && my < ly + lh;
                Theme.round(g, lx, ry, lw, 17, idx == selected ? 0xF0173E40 : hover ? 0xFF1C2C35 : 0xFF16222A);
                if (idx == selected) Theme.outline(g, lx, ry, lw, 17, 0xFF1B6F68);

                //Checkbox for bulk edits.
                boolean on = checked.contains(e.id);
                Theme.round(g, lx + 3, ry + 4, 9, 9, on ? 0xFF2EC4B6 : 0xFF0B1217);
                Theme.outline(g, lx + 3, ry + 4, 9, 9, 0xFF24414A);

                ItemStack s = e.stack();
                if (!s.m_41619_()) g.m_280480_(s, lx + 15, ry);
                String name = s.m_41619_() ? "?? " + e.item
                        : s.m_41786_().getString() + (e.count > 1 ? " ×" + e.count : "");
                // Builds the price text: 3 levels and 2 currency read "3 L + 2×" followed by a
                // small currency icon, and currency alone reads "2×".
                String lv = e.levels > 0 ? e.levels + " L" : "";
                String cur = e.currencyCount > 0 ? (lv.isEmpty() ? "" : " + ") + e.currencyCount + "×" : "";
                //Free offers get a label instead of a blank cell.
                int pw = font().m_92895_(lv + cur) + (e.currencyCount > 0 ? 11 : 0);
                // pw is 0 only when both price texts are empty, which happens when levels and
                // currency count are both 0.
                if (pw == 0) {
                    lv = Component.m_237115_("supply.rkdcommander.free").getString();
                    pw = font().m_92895_(lv);
                }
                // The name is clipped to leave room for the 34 px left inset, the price and the
                // indicator. For example, lw = 221 and pw = 40 leave 131 px.
                g.m_280056_(font(), Theme.clip(font(), name, lw - pw - 50), lx + 34, ry + 5,
                        e.enabled ? 0xFFE6F1F1 : 0xFF56707A, false);
                // The price is right-aligned, ending 12 px before the row's edge. pw already
                // includes the 11 px reserved for the icon.
                int px = lx + lw - pw - 12;
                g.m_280056_(font(), lv + cur, px, ry + 5,
                        e.enabled ? 0xFFF2C14E : 0xFF56707A, false);
                if (e.currencyCount > 0) {
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(px + font().m_92895_(lv + cur) + 1, ry + 3.5f, 0);
                    // Drawn at 0.625 scale, so a 16 px item icon takes 10 px next to the price
                    // text.
                    g.m_280168_().m_85841_(0.625f, 0.625f, 1f);
                    g.m_280480_(new ItemStack(e.currencyItem()), 0, 0);
                    g.m_280168_().m_85849_();
                }
                //Enabled indicator.
                g.m_280509_(lx + lw - 8, ry + 6, lx + lw - 4, ry + 10,
                        e.enabled ? 0xFF7BD88F : 0xFF56707A);
            }
            ry += 18;
        }
        g.m_280618_();
        if (vis.isEmpty())
            g.m_280614_(font(), Component.m_237115_("admin.rkdcommander.shop.empty"), lx + 4, ly + 4, 0xFF56707A, false);
        // Counts all entries and all checks, not only the filtered ones.
        String count = Component.m_237110_("admin.rkdcommander.shop.count", shop.entries.size(), checked.size()).getString();
        g.m_280056_(font(), count, lx, y + h - 50, 0xFF56707A, false);

        // Editor.
        Theme.caption(g, font(), Component.m_237115_("admin.rkdcommander.offer"), ex, y + 26);
        if (selected < 0 || selected >= shop.entries.size()) {
            Theme.wrapped(g, font(), Component.m_237115_("admin.rkdcommander.select_offer"), ex, y + 40, ew, 0xFF56707A);
            return;
        }

        //Header for the offer being edited.
        ShopEntry e = shop.entries.get(selected);
        ItemStack s = e.stack();
        int cy = y + 38;
        Theme.round(g, ex, cy, ew - 78, 20, 0xFF16222A);
        if (!s.m_41619_()) g.m_280480_(s, ex + 2, cy + 2);
        g.m_280056_(font(), Theme.clip(font(), s.m_41619_() ? e.item : s.m_41786_().getString(), ew - 104),
                ex + 21, cy + 2, 0xFFE6F1F1, false);
        // Entries with extra item data get a "+NBT" marker after the id.
        String id = e.item + (e.nbt.isEmpty() ? "" : " +NBT");
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(ex + 21, cy + 12, 0);
        g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        // This text is drawn at 0.75 scale, so the clip width is divided by 0.75 to keep the same
        // on-screen width. For example, 150 px becomes 200 unscaled px.
        g.m_280056_(font(), Theme.clip(font(), id, (int) ((ew - 104) / 0.75f)), 0, 0, 0xFF56707A, false);
        g.m_280168_().m_85849_();
    }

    private boolean shopClick(double mx, double my, int button) {
        // Hit-tests the same 18 px row layout that renderShop uses. A click in the 14 px checkbox
        // strip, or while Screen.m_96637_() is true, toggles the row's check. Any other click
        // selects the row and rebuilds, so the editor shows that offer. Clicks outside the list or
        // below the last row are not consumed.
        if (mx < lx || mx >= lx + lw || my < ly || my >= ly + lh) return false;
        int ry = ly - listScroll;
        for (int idx : visibleEntries()) {
            if (my >= ry && my < ry + 18) {
                ShopEntry e = shop.entries.get(idx);
                if (mx < lx + 14 || Screen.m_96637_()) {
                    // remove returns false when the id was absent, and only then is it added, so
                    // this single line toggles the check.
                    if (!checked.remove(e.id)) checked.add(e.id);
                } else {
                    selected = idx;
                    screen.rebuildPublic();
                }
                return true;
            }
            ry += 18;
        }
        return false;
    }

    /** The rule editor: a single scrolling column of rows, each building its widgets when visible. */
    private interface Row {
        /**
         * Returns the row's height in px, even when vis is false, so rows outside the view still
         * push later rows down. A height of 0 hides the row entirely.
         */
        int build(int rx, int ry, int rw, boolean vis);
    }

    /**
     * Filled anew on every initRules call. The row lambdas read the rule fields live, so each
     * rebuild shows the current values.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * The visible band of the rule form. Rows are built only inside it, and the scroll bar is
     * drawn against it.
     */
    private int formTop, formBottom;

    /**
     * Declares every rule row in display order, then lays them all out in one pass. A row counts
     * as visible only when its full 16 px fits between formTop and formBottom. Partly scrolled
     * rows build no widgets, which is why scrolling must rebuild the screen.
     */
    private void initRules() {
        rows.clear();
        // Captured once. The row lambdas write into this object, which is the one save sends,
        // until onAdmin replaces it.
        Rules r = rules;

        caption("admin.rkdcommander.rules.general");
        enumRow("admin.rkdcommander.rules.party_mode", Rules.PartyMode.values(),
                () -> r.partyMode, v -> r.partyMode = v);

        caption("admin.rkdcommander.rules.view");
        access("admin.rkdcommander.rules.view_access", r.view.access);
        intRow("admin.rkdcommander.rules.radius", () -> r.view.radiusChunks,
                v -> r.view.radiusChunks = v, 2, 12);

        caption("admin.rkdcommander.rules.cave");
        enumRow("admin.rkdcommander.rules.cave_mode", Rules.CaveMode.values(),
                () -> r.cave.mode, v -> r.cave.mode = v);
        access("admin.rkdcommander.rules.cave_full", r.cave.fullAccess);
        intRow("admin.rkdcommander.rules.explore_radius", () -> r.cave.exploreRadius,
                v -> r.cave.exploreRadius = v, 4, 32);

        caption("admin.rkdcommander.rules.trails");
        intRow("admin.rkdcommander.rules.retention", () -> r.trails.retentionMinutes,
                v -> r.trails.retentionMinutes = v, 5, 240);
        intRow("admin.rkdcommander.rules.sample", () -> r.trails.sampleTicks,
                v -> r.trails.sampleTicks = v, 10, 40);
        boolRow("admin.rkdcommander.rules.deaths", () -> r.trails.recordDeaths, v -> r.trails.recordDeaths = v);
        boolRow("admin.rkdcommander.rules.ores", () -> r.trails.recordOres, v -> r.trails.recordOres = v);

        caption("admin.rkdcommander.rules.markers");
        intRow("admin.rkdcommander.rules.max_markers",
                () -> r.markers.maxPerPlayer, v -> r.markers.maxPerPlayer = v, 1, 100);
        intRow("admin.rkdcommander.rules.route_points", () -> r.markers.maxRoutePoints,
                v -> r.markers.maxRoutePoints = v, 2, 256);
        intRow("admin.rkdcommander.rules.marker_life", () -> r.markers.lifetimeSeconds,
                v -> r.markers.lifetimeSeconds = v, 30, 86400);
        boolRow("admin.rkdcommander.rules.xaero", () -> r.markers.xaeroShare, v -> r.markers.xaeroShare = v);

        caption("admin.rkdcommander.rules.supply");
        access("admin.rkdcommander.rules.supply_access", r.supply.access);
        boolRow("admin.rkdcommander.rules.from_inventory", () -> r.supply.fromInventory, v -> r.supply.fromInventory = v);
        boolRow("admin.rkdcommander.rules.from_dispenser", () -> r.supply.fromDispenser, v -> r.supply.fromDispenser = v);
        intRow("admin.rkdcommander.rules.delay", () -> r.supply.delaySeconds, v -> r.supply.delaySeconds = v, 0, 600);
        intRow("admin.rkdcommander.rules.cooldown", () -> r.supply.cooldownSeconds, v -> r.supply.cooldownSeconds = v, 0, 3600);
        intRow("admin.rkdcommander.rules.max_items", () -> r.supply.maxItems, v -> r.supply.maxItems = v, 1, 1728);
        intRow("admin.rkdcommander.rules.max_stacks", () -> r.supply.maxStacks, v -> r.supply.maxStacks = v, 1, 27);
        intRow("admin.rkdcommander.rules.max_distance", () -> r.supply.maxDistance, v -> r.supply.maxDistance = v, 0, 100000);
        boolRow("admin.rkdcommander.rules.cross_dimension", () -> r.supply.crossDimension, v -> r.supply.crossDimension = v);
        intRow("admin.rkdcommander.rules.lock", () -> r.supply.lockSeconds, v -> r.supply.lockSeconds = v, 0, 3600);

        caption("admin.rkdcommander.rules.courier");
        boolRow("admin.rkdcommander.rules.courier_enabled", () -> r.courier.enabled, v -> r.courier.enabled = v);
        access("admin.rkdcommander.rules.courier_access", r.courier.access);
        intRow("admin.rkdcommander.rules.courier_timeout", () -> r.courier.timeoutSeconds,
                v -> r.courier.timeoutSeconds = v, 15, 600);
        boolRow("admin.rkdcommander.rules.auto_insert", () -> r.courier.autoInsert, v -> r.courier.autoInsert = v);

        caption("admin.rkdcommander.rules.buy");
        boolRow("admin.rkdcommander.rules.buy_enabled", () -> r.buy.enabled, v -> r.buy.enabled = v);
        access("admin.rkdcommander.rules.buy_access", r.buy.access);
        boolRow("admin.rkdcommander.rules.free", () -> r.buy.free, v -> r.buy.free = v);
        enumRow("admin.rkdcommander.rules.day_mode", Rules.DayMode.values(),
                () -> r.buy.dayMode, v -> r.buy.dayMode = v);

        caption("admin.rkdcommander.rules.log");
        boolRow("admin.rkdcommander.rules.log_enabled", () -> r.log.enabled, v -> r.log.enabled = v);
        intRow("admin.rkdcommander.rules.log_max", () -> r.log.maxEntries, v -> r.log.maxEntries = v, 50, 20000);
        boolRow("admin.rkdcommander.rules.server_log", () -> r.log.serverLog, v -> r.log.serverLog = v);

        // Lay the rows out into the full panel, centered column.
        int tot = 0;
        // The column is at most 430 px wide and centered. For example, w = 600 gives rw = 430 and
        // rx = x + 85.
        int rw = Math.min(w - 40, 430);
        int rx = x + (w - rw) / 2;
        formTop = y + 26;
        formBottom = y + h - 4;
        // ry starts formScroll pixels above formTop, so rows whose top lands above formTop build
        // nothing.
        int ry = formTop - formScroll;
        for (Row row : rows) {
            boolean vis = ry >= formTop && ry + 16 <= formBottom;
            int hgt = row.build(rx, ry, rw, vis);
            ry += hgt;
            tot += hgt;
        }
        // formHeight includes hidden rows, so the scroll clamp and the scroll bar measure the
        // whole form.
        formHeight = tot;
    }

    private void caption(String key) {
        // A caption row is 20 px tall with its text 6 px down, which sets sections apart from the
        // rows above.
        rows.add((rx, ry, rw, vis) -> {
            if (vis) screen.add(new Widgets.Caption(rx, ry + 6, rw, Component.m_237115_(key)));
            return 20;
        });
    }

    /**
     * The label takes the left 45% of the row minus 8 px, and the value widget starts at
     * rw*45/100; rw = 430 puts it at rx + 193. The tooltip key is the row key plus ".tip".
     */
    private void label(int rx, int ry, int rw, String key) {
        var l = new Widgets.Label(rx + 4, ry, rw * 45 / 100 - 8, 16,
                () -> Component.m_237115_(key), 0xFFE6F1F1);
        l.m_257544_(Tooltip.m_257550_(Component.m_237115_(key + ".tip")));
        screen.add(l);
    }

    /**
     * Each option's label key is the row key plus the lowercased constant name. Changes go through
     * rulesChanged.
     */
    private <E extends Enum<E>> void enumRow(String key, E[] values, Supplier<E> get, Consumer<E> set) {
        rows.add((rx, ry, rw, vis) -> {
            if (vis) {
                label(rx, ry, rw, key);
                int cx = rx + rw * 45 / 100;
                screen.add(new Widgets.Cycle<>(cx, ry, rw - (cx - rx), 16, Component.m_237119_(), List.of(values),
                        v -> Component.m_237115_(key + "." + v.name().toLowerCase(java.util.Locale.ROOT)),
                        get, v -> {
                            set.accept(v);
                            rulesChanged();
                        }).tip(Component.m_237115_(key + ".tip")));
            }
            return 18;
        });
    }

    private void boolRow(String key, Supplier<Boolean> get, Consumer<Boolean> set) {
        // A single full-width toggle in an 18 px row. Changes go through rulesChanged.
        rows.add((rx, ry, rw, vis) -> {
            if (vis)
                screen.add(new Widgets.Toggle(rx, ry, rw, 16, Component.m_237115_(key), get, v -> {
                    set.accept(v);
                    rulesChanged();
                }).tip(Component.m_237115_(key + ".tip")));
            return 18;
        });
    }

    /**
     * Validates like the shop intRow, but marks rulesDirty directly. The allowed range, for
     * example "2 – 12" for the radius, is shown as the field hint, and the range is also given to
     * the tooltip.
     */
    private void intRow(String key, IntSupplier get, IntConsumer set, int min, int max) {
        rows.add((rx, ry, rw, vis) -> {
            if (vis) {
                label(rx, ry, rw, key);
                int cx = rx + rw * 45 / 100;
                var f = new Widgets.Field(font(), cx, ry, rw - (cx - rx), 16,
                        Component.m_237113_(min + " – " + max));
                f.m_94144_(String.valueOf(get.getAsInt()));
                f.m_94151_(s -> {
                    try {
                        int v = Integer.parseInt(s.trim());
                        f.invalid = v < min || v > max;
                        if (!f.invalid && v != get.getAsInt()) {
                            set.accept(v);
                            rulesDirty = true;
                        }
                    } catch (NumberFormatException nope) {
                        f.invalid = true;
                    }
                });
                f.m_257544_(Tooltip.m_257550_(Component.m_237110_("admin.rkdcommander.range", min, max)));
                screen.add(f);
            }
            return 18;
        });
    }

    /**
     * Adds three rows for one Access object: a who selector, a comma-separated player list, and an
     * ops toggle. The player list appears only for LISTED and PARTY_LEADERS. The ops toggle is
     * hidden for EVERYONE and OPS. Hidden rows return height 0, so the rows below close up.
     */
    private void access(String key, Access a) {
        rows.add((rx, ry, rw, vis) -> {
            if (vis) {
                label(rx, ry, rw, key);
                int cx = rx + rw * 45 / 100;
                screen.add(new Widgets.Cycle<>(cx, ry, rw - (cx - rx), 16, Component.m_237119_(),
                        List.of(Access.Who.values()),
                        v -> Component.m_237115_("admin.rkdcommander.who." + v.name().toLowerCase(java.util.Locale.ROOT)),
                        () -> a.who, v -> {
                            a.who = v;
                            rulesChanged();
                            // rulesChanged rebuilds only on the first change, but the dependent
                            // rows must appear or vanish on every who change, so this rebuild is
                            // explicit.
                            screen.rebuildPublic();
                        }).tip(Component.m_237115_("admin.rkdcommander.who.tip")));
            }
            return 18;
        });
        rows.add((rx, ry, rw, vis) -> {
            if (a.who != Access.Who.LISTED && a.who != Access.Who.PARTY_LEADERS) return 0;
            if (vis) {
                int cx = rx + rw * 45 / 100;
                screen.add(new Widgets.Label(rx + 14, ry, cx - rx - 18, 16,
                        () -> Component.m_237115_("admin.rkdcommander.players"), 0xFF8AA5A8));
                var f = new Widgets.Field(font(), cx, ry, rw - (cx - rx), 16,
                        Component.m_237115_("admin.rkdcommander.players.hint"));
                f.m_94199_(2000);
                f.m_94144_(String.join(", ", a.players));
                f.m_94151_(s -> {
                    List<String> list = new ArrayList<>();
                    // Parsed like the currency field: blank parts dropped, the rest trimmed, and
                    // the list stored only when it changes.
                    for (String part : s.split(",")) if (!part.isBlank()) list.add(part.trim());
                    if (!list.equals(a.players)) {
                        a.players = list;
                        rulesDirty = true;
                    }
                });
                screen.add(f);
            }
            return 18;
        });
        rows.add((rx, ry, rw, vis) -> {
            if (a.who == Access.Who.EVERYONE || a.who == Access.Who.OPS) return 0;
            if (vis) {
                int cx = rx + rw * 45 / 100;
                screen.add(new Widgets.Toggle(cx, ry, rw - (cx - rx), 16,
                        Component.m_237115_("admin.rkdcommander.ops_always"),
                        () -> a.opsAlways, v -> {
                            a.opsAlways = v;
                            rulesChanged();
                        }));
            }
            return 18;
        });
    }

    /**
     * These values are sent only when requestAudit runs. Editing them alone does not refresh the
     * list.
     */
    private String auditFilter = "";
    private String auditKind = ""; //empty = all kinds
    private List<AuditLog.Entry> audit = new ArrayList<>();
    private int auditTotal;
    private int auditScroll;
    private boolean auditLoaded;
    /**
     * renderAudit sets this for the hovered row, and renderOver draws and clears it. The tooltip
     * therefore lies above other drawing and lasts only while the row stays hovered.
     */
    private List<Component> auditTip;

    private void initAudit() {
        // Places the filter field, kind cycle and refresh button in one row. Their x positions
        // follow the filter's width, which is at most 200 px or half the panel.
        var f = new Widgets.Field(font(), x + 6, y + 24, Math.min(200, w / 2), 16,
                Component.m_237115_("admin.rkdcommander.audit.filter"));
        f.m_94144_(auditFilter);
        f.m_94151_(s -> auditFilter = s);
        screen.add(f);
        // The kind options are the enum names with an empty string first for all kinds, matching
        // what requestAudit sends.
        List<String> kinds = new ArrayList<>();
        kinds.add("");
        for (AuditLog.Kind k : AuditLog.Kind.values()) kinds.add(k.name());
        screen.add(new Widgets.Cycle<>(x + 10 + Math.min(200, w / 2), y + 24, 110, 16,
                Component.m_237119_(), kinds,
                k -> k.isEmpty() ? Component.m_237115_("admin.rkdcommander.audit.all")
                        : Component.m_237115_("admin.rkdcommander.audit.kind." + k.toLowerCase(java.util.Locale.ROOT)),
                () -> auditKind, k -> auditKind = k));
        screen.add(new Widgets.FlatButton(x + 124 + Math.min(200, w / 2), y + 24, 80, 16,
                Component.m_237115_("admin.rkdcommander.audit.refresh"), this::requestAudit)
                .style(Widgets.Style.ACCENT));
    }

    private void renderAudit(GuiGraphics g, int mx, int my) {
        // Draws a five-column table, 12 px per entry, clipped below the 14 px header line. Until
        // the first reply only the loading text appears.
        int tx = x + 6, ty = y + 46, tw = w - 12, th = h - 50;
        Theme.round(g, tx - 2, ty - 2, tw + 4, th + 4, 0xE0101820);
        // Columns: when — kind — who — items — cost.
        int[] cols = {tx + 4, tx + 70, tx + 140, tx + Math.max(260, tw * 45 / 100), tx + tw - 110};
        g.m_280614_(font(), Component.m_237115_("admin.rkdcommander.audit.time"), cols[0], ty + 2, 0xFF8AA5A8, false);
        g.m_280614_(font(), Component.m_237115_("admin.rkdcommander.audit.kind"), cols[1], ty + 2, 0xFF8AA5A8, false);
        g.m_280614_(font(), Component.m_237115_("admin.rkdcommander.audit.who"), cols[2], ty + 2, 0xFF8AA5A8, false);
        g.m_280614_(font(), Component.m_237115_("admin.rkdcommander.audit.items"), cols[3], ty + 2, 0xFF8AA5A8, false);
        g.m_280614_(font(), Component.m_237115_("admin.rkdcommander.audit.cost"), cols[4], ty + 2, 0xFF8AA5A8, false);
        g.m_280509_(tx, ty + 12, tx + tw, ty + 13, 0xFF24414A);
        if (!auditLoaded) {
            g.m_280614_(font(), Component.m_237115_("supply.rkdcommander.loading"), cols[0], ty + 18, 0xFF56707A, false);
            return;
        }
        if (audit.isEmpty())
            g.m_280614_(font(), Component.m_237115_("admin.rkdcommander.audit.empty"), cols[0], ty + 18, 0xFF56707A, false);
        // Day and month, then hours and minutes, formatted from the entry's millisecond time.
        var fmt = new java.text.SimpleDateFormat("dd.MM HH:mm");
        g.m_280588_(tx, ty + 14, tx + tw, ty + th);
        int ry = ty + 16 - auditScroll;
        List<Component> tip = null;
        for (AuditLog.Entry e : audit) {
            if (ry > ty + th) break;
            // Rows whose top is at or above ty are skipped. The hover check also requires the
            // pointer to be below the header line.
            if (ry > ty) {
                boolean hover = mx >= tx && mx < tx + tw && my >= ry && my < ry + 12 && my > ty + 14;
                if (hover) {
                    g.m_280509_(tx, ry - 1, tx + tw, ry + 11, 0xFF1C2C35);
                    tip = List.of(
                            Component.m_237113_(e.actor + (e.recipient.isEmpty() ? "" : " → " + e.recipient)),
                            Component.m_237113_(e.items),
                            Component.m_237113_(e.source + " " + e.method + " " + e.cost),
                            Component.m_237113_(e.note).m_130938_(s -> s.m_178520_(0x8AA5A8)));
                }
                g.m_280056_(font(), fmt.format(new java.util.Date(e.time)), cols[0], ry, 0xFF8AA5A8, false);
                // BUY is drawn gold, SUPPLY and DELIVERED green, FALLBACK and CANCELLED red, and
                // every other kind teal.
                int kc = switch (e.kind) {
                    case BUY -> 0xFFF2C14E;
                    case SUPPLY, DELIVERED -> 0xFF7BD88F;
                    case FALLBACK, CANCELLED -> 0xFFE5534B;
                    default -> 0xFF2EC4B6;
                };
                g.m_280056_(font(), Theme.clip(font(), Component.m_237115_(
                        "admin.rkdcommander.audit.kind." + e.kind.name().toLowerCase(java.util.Locale.ROOT)).getString(),
                        cols[2] - cols[1] - 4), cols[1], ry, kc, false);
                g.m_280056_(font(), Theme.clip(font(), e.actor
                        + (e.recipient.isEmpty() ? "" : " → " + e.recipient), cols[3] - cols[2] - 4),
                        cols[2], ry, 0xFFE6F1F1, false);
                // The note is shown instead when an entry lists no items.
                g.m_280056_(font(), Theme.clip(font(), e.items.isEmpty() ? e.note : e.items,
                        cols[4] - cols[3] - 4), cols[3], ry, 0xFFE6F1F1, false);
                g.m_280056_(font(), Theme.clip(font(), e.cost, tx + tw - cols[4] - 4),
                        cols[4], ry, 0xFFF2C14E, false);
            }
            ry += 12;
        }
        g.m_280618_();
        // Shows the number of entries received next to the server's total, at the panel's top
        // right.
        Component total = Component.m_237110_("admin.rkdcommander.audit.total", audit.size(), auditTotal);
        g.m_280614_(font(), total, x + w - 8 - font().m_92852_(total), y + 8, 0xFF56707A, false);
        if (tip != null) auditTip = tip;
    }

    @Override
    void render(GuiGraphics g, int mx, int my, float pt) {
        if (!loaded) {
            Theme.centered(g, font(), Component.m_237115_("supply.rkdcommander.loading").getString(),
                    x + w / 2, y + h / 2, 0xFF8AA5A8);
            return;
        }
        // Save/revert are disabled when there is nothing to save.
        boolean dirty = sub == Sub.SHOP ? shopDirty : rulesDirty;
        if (saveBtn != null) {
            // The audit tab creates no buttons, so saveBtn is null there. Both buttons are set
            // together, so checking one also covers revert.
            saveBtn.f_93623_ = dirty;
            saveBtn.style(dirty ? Widgets.Style.ACCENT : Widgets.Style.NORMAL);
            revertBtn.f_93623_ = dirty;
        }
        // Tested per tab, so the audit tab never shows the notice, even though dirty then holds
        // rulesDirty.
        if ((sub == Sub.SHOP && shopDirty) || (sub == Sub.RULES && rulesDirty)) {
            Component c = Component.m_237115_("admin.rkdcommander.unsaved");
            g.m_280614_(font(), c, x + w - 178 - font().m_92852_(c), y + 8, 0xFFF2C14E, false);
        }
        switch (sub) {
            case SHOP -> renderShop(g, mx, my);
            case AUDIT -> renderAudit(g, mx, my);
            default -> {
            }
        }
        if (sub == Sub.RULES) {
            int rw = Math.min(w - 40, 430);
            int rx = x + (w - rw) / 2;
            Theme.round(g, rx - 6, y + 22, rw + 12, h - 24, 0xE0101820);
            // The bar's height is the visible share of the form, at least 12 px. For example, a
            // 300 px view and formHeight 900 give 100 px, and formScroll 300 of the 600 px range
            // places the bar 100 px below formTop.
            if (formHeight > formBottom - formTop) {
                int barH = Math.max(12, (formBottom - formTop) * (formBottom - formTop) / formHeight);
                int barY = formTop + (formBottom - formTop - barH) * formScroll
                        / Math.max(1, formHeight - (formBottom - formTop));
                g.m_280509_(rx + rw + 3, barY, rx + rw + 5, barY + barH, 0x90FFFFFF);
            }
        }
    }

    @Override
    void renderOver(GuiGraphics g, int mx, int my, float pt) {
        // Drawn here, after the other drawing, then cleared. The tooltip shows only on frames in
        // which renderAudit found a hovered row.
        if (auditTip != null) {
            g.m_280666_(font(), auditTip, mx, my);
            auditTip = null;
        }
    }

    @Override
    boolean mouseClicked(double mx, double my, int button) {
        // Only the shop tab has a click handler here; every other tab returns false.
        if (!loaded) return false;
        if (sub == Sub.SHOP) return shopClick(mx, my, button);
        return false;
    }

    @Override
    boolean mouseScrolled(double mx, double my, double delta) {
        if (!loaded) return false;
        switch (sub) {
            case SHOP -> {
                if (mx >= lx && mx < lx + lw && my >= ly && my < ly + lh) {
                    listScroll = net.minecraft.util.Mth.m_14045_(listScroll - (int) (delta * 18), 0,
                            Math.max(0, visibleEntries().size() * 18 - lh + 4));
                    return true;
                }
            }
            case RULES -> {
                int max = Math.max(0, formHeight - (formBottom - formTop) + 8);
                int next = net.minecraft.util.Mth.m_14045_(formScroll - (int) (delta * 18), 0, max);
                // Rule rows are built from formScroll, so a change needs a rebuild. A scroll
                // already at either end skips the rebuild but is still consumed.
                if (next != formScroll) {
                    formScroll = next;
                    screen.rebuildPublic();
                }
                return true;
            }
            case AUDIT -> {
                // The maximum leaves h - 70 px of table visible; 100 entries and h = 270 allow
                // 1200 - 200 = 1000.
                auditScroll = net.minecraft.util.Mth.m_14045_(auditScroll - (int) (delta * 24), 0,
                        Math.max(0, audit.size() * 12 - (h - 70)));
                return true;
            }
            default -> {
            }
        }
        return false;
    }

    /** Test hooks: switch sub-tab, select, check, scroll, edit and save directly. */
    public void uiTestSub(String s) {
        // valueOf throws for an unknown name. Unlike the tab button, this asks for the audit log
        // every time the audit tab is chosen.
        sub = Sub.valueOf(s);
        if (sub == Sub.AUDIT) requestAudit();
        screen.rebuildPublic();
    }

    public void uiTestSelect(int i) {
        // Stored unchecked. initEditor and renderShop ignore indices outside the list.
        selected = i;
        screen.rebuildPublic();
    }

    public void uiTestCheck(int i) {
        // Checks entry i by its id, as the checkbox does. Indices at or past the end are ignored.
        if (shop != null && i < shop.entries.size()) checked.add(shop.entries.get(i).id);
    }

    public void uiTestScroll(int px) {
        // Sets the rule form's offset without the clamp that mouseScrolled applies.
        formScroll = px;
        screen.rebuildPublic();
    }

    public void uiTestEdit(java.util.function.Consumer<Shop> change) {
        // Lets a caller change the shop directly, then marks it dirty and rebuilds.
        change.accept(shop);
        shopDirty = true;
        screen.rebuildPublic();
    }

    public void uiTestSave() {
        // Runs the same path as the save button, including the shop validation.
        save();
    }

    public boolean uiTestLoaded() {
        // True once a reply has been parsed, and false again after revert until the next reply
        // arrives.
        return loaded;
    }
}
