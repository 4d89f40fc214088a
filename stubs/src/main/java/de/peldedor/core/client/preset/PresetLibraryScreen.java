// Replaces the maker's core library class de.peldedor.core.client.preset.PresetLibraryScreen (working
// replacement written from its callers): lists one type's stored presets and lets the user save the
// caller's current state, load a preset into the caller, delete one, or apply one on the server.
package de.peldedor.core.client.preset;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import de.peldedor.core.client.ui.Theme;
import de.peldedor.core.client.ui.Widgets;
import de.peldedor.core.preset.Preset;
import de.peldedor.core.preset.PresetNet;
import de.peldedor.core.preset.PresetResult;
import de.peldedor.core.preset.PresetStore;
import de.peldedor.core.preset.PresetType;
import de.peldedor.core.preset.PresetTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PresetLibraryScreen extends Screen {

    private static final int ROW_H = 24;
    private static final int OK_COLOR = 0xFF4ADE80;
    private static final int FAIL_COLOR = 0xFFE5534B;

    private final Screen parent;
    private final ResourceLocation typeId;
    @Nullable private final PresetType type;
    private final LibraryContext ctx;

    private final List<Preset> presets = new ArrayList<>();
    private final List<List<Component>> details = new ArrayList<>();
    private int selected = -1;
    private int scroll;
    private String nameText = "";
    private List<Component> status = List.of();
    private int statusColor = Theme.TEXT_DIM;

    private Widgets.Field nameField;
    private Widgets.FlatButton loadButton;
    private Widgets.FlatButton deleteButton;
    private Widgets.FlatButton applyButton;

    // layout, computed in init
    private int px, pw, listY, listH;

    public PresetLibraryScreen(Screen parent, ResourceLocation typeId, LibraryContext ctx) {
        super(Component.m_237113_("Preset library"));
        this.parent = parent;
        this.typeId = typeId;
        this.type = PresetTypes.get(typeId);
        this.ctx = ctx == null ? new LibraryContext() : ctx;
        refresh(null);
    }

    public static void open(Screen parent, ResourceLocation typeId, LibraryContext ctx) {
        Minecraft.m_91087_().m_91152_(new PresetLibraryScreen(parent, typeId, ctx));
    }

    /** Called on the client when the server answers an apply request. */
    public static void onApplyResult(ResourceLocation type, String name, PresetResult result) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        if (mc.f_91080_ instanceof PresetLibraryScreen s && s.typeId.equals(type)) {
            s.showStatus(result.ok(), result.lines());
        }
        if (mc.f_91074_ != null) {
            for (Component line : result.lines()) mc.f_91074_.m_5661_(line, false);
        }
    }

    // --- plain accessors (host, tests) -------------------------------------------------------------

    /** The game folder presets are stored under. */
    public static Path gameDir() {
        return Minecraft.m_91087_().f_91069_.toPath();
    }

    @Nullable
    public Preset selected() {
        return selected >= 0 && selected < presets.size() ? presets.get(selected) : null;
    }

    public void select(int index) {
        selected = index >= 0 && index < presets.size() ? index : -1;
        updateButtons();
    }

    // --- actions -----------------------------------------------------------------------------------

    /** Stores the caller's current state (ctx.saveCurrent), named after the name field if filled. */
    public void saveCurrent() {
        if (ctx.saveCurrent == null) return;
        Preset p;
        try {
            p = ctx.saveCurrent.get();
        } catch (RuntimeException e) {
            showStatus(false, List.of(Component.m_237113_("Could not save: " + e.getMessage())));
            return;
        }
        if (p == null) {
            showStatus(false, List.of(Component.m_237113_("Nothing to save.")));
            return;
        }
        if (!p.type.equals(typeId)) {
            Preset q = new Preset(typeId);
            q.name = p.name;
            q.payload = p.payload;
            q.icon = p.icon;
            p = q;
        }
        String typed = nameText;
        if (typed != null && !typed.isBlank()) p.name = typed.strip();
        if (p.name == null || p.name.isBlank()) p.name = "Preset " + (presets.size() + 1);
        if (p.payload == null) p.payload = new CompoundTag();
        if (p.icon == null) p.icon = ItemStack.f_41583_;
        p.file = null;
        try {
            PresetStore.save(gameDir(), p);
        } catch (IOException | RuntimeException e) {
            showStatus(false, List.of(Component.m_237113_("Could not save: " + e.getMessage())));
            return;
        }
        nameText = "";
        if (nameField != null) nameField.m_94144_("");
        refresh(p.file);
        showStatus(true, List.of(Component.m_237113_("Saved \"" + p.name + "\".")));
    }

    /** Hands a copy of the selected preset to ctx.applyLocal, then returns to the parent. */
    public void loadSelected() {
        Preset p = selected();
        if (p == null || ctx.applyLocal == null) return;
        try {
            ctx.applyLocal.accept(p.copy());
        } catch (RuntimeException e) {
            showStatus(false, List.of(Component.m_237113_("Could not load: " + e.getMessage())));
            return;
        }
        Minecraft.m_91087_().m_91152_(parent);
    }

    public void deleteSelected() {
        Preset p = selected();
        if (p == null) return;
        boolean gone = PresetStore.delete(gameDir(), p);
        refresh(null);
        showStatus(gone, List.of(Component.m_237113_(gone ? "Deleted \"" + p.name + "\"." : "Could not delete \"" + p.name + "\".")));
    }

    /** Sends the selected preset to the server, which validates and applies it and answers. */
    public void applySelected() {
        Preset p = selected();
        if (p == null || type == null || !type.canApply()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() == null) {
            showStatus(false, List.of(Component.m_237113_("Not connected to a server.")));
            return;
        }
        try {
            PresetNet.requestApply(p.copy());
            showStatus(true, List.of(Component.m_237113_("Sent \"" + p.name + "\" to the server\u2026")));
            statusColor = Theme.TEXT_DIM;
        } catch (RuntimeException e) {
            showStatus(false, List.of(Component.m_237113_("Could not send: " + e.getMessage())));
        }
    }

    private void showStatus(boolean ok, List<Component> lines) {
        status = List.copyOf(lines);
        statusColor = ok ? OK_COLOR : FAIL_COLOR;
    }

    /** Re-reads the stored presets, keeping (or moving) the selection to the given file. */
    private void refresh(@Nullable String selectFile) {
        String keep = selectFile;
        if (keep == null && selected() != null) keep = selected().file;
        presets.clear();
        details.clear();
        Path dir;
        try {
            dir = gameDir();
        } catch (RuntimeException e) {
            dir = null;
        }
        if (dir != null) presets.addAll(PresetStore.list(dir, typeId));
        for (Preset p : presets) details.add(describe(p));
        selected = -1;
        for (int i = 0; i < presets.size(); i++) {
            if (keep != null && keep.equals(presets.get(i).file)) selected = i;
        }
        updateButtons();
    }

    private List<Component> describe(Preset p) {
        if (type == null) return List.of();
        try {
            List<Component> d = type.describe(Minecraft.m_91087_().f_91074_, p, new CompoundTag());
            return d == null ? List.of() : d;
        } catch (RuntimeException e) {
            return List.of();
        }
    }

    private ItemStack iconOf(Preset p) {
        try {
            ItemStack s = type == null ? p.icon : type.icon(p);
            return s == null ? ItemStack.f_41583_ : s;
        } catch (RuntimeException e) {
            return p.icon == null ? ItemStack.f_41583_ : p.icon;
        }
    }

    private void updateButtons() {
        boolean has = selected() != null;
        if (loadButton != null) loadButton.f_93623_ = has;
        if (deleteButton != null) deleteButton.f_93623_ = has;
        if (applyButton != null) applyButton.f_93623_ = has;
    }

    // --- screen ------------------------------------------------------------------------------------

    @Override
    protected void m_7856_() {
        pw = Math.min(380, f_96543_ - 20);
        px = (f_96543_ - pw) / 2;
        listY = 30;
        int bottom = f_96544_ - 8;
        // status (3 lines) + buttons row + name row
        listH = Math.max(ROW_H, bottom - 36 - 20 - 20 - listY - 4);
        int rowY = listY + listH + 6;

        int saveW = 90;
        nameField = new Widgets.Field(f_96547_, px + 8, rowY, pw - 16 - saveW - 4, 16, Component.m_237113_("Name (optional)"));
        nameField.m_94144_(nameText);
        nameField.m_94151_(s -> nameText = s);
        if (ctx.saveCurrent != null) {
            m_142416_(nameField);
            m_142416_(new Widgets.FlatButton(px + pw - 8 - saveW, rowY, saveW, 16,
                    Component.m_237113_("Save current"), this::saveCurrent).style(Widgets.Style.ACCENT));
        }

        int by = rowY + 20;
        boolean canLoad = ctx.applyLocal != null;
        boolean canApply = type != null && type.canApply();
        int n = 2 + (canLoad ? 1 : 0) + (canApply ? 1 : 0);
        int bw = (pw - 16 - (n - 1) * 4) / n;
        int bx = px + 8;
        loadButton = null;
        applyButton = null;
        if (canLoad) {
            loadButton = m_142416_(new Widgets.FlatButton(bx, by, bw, 16, Component.m_237113_("Load"), this::loadSelected));
            bx += bw + 4;
        }
        if (canApply) {
            Component label;
            try {
                label = type.applyLabel();
            } catch (RuntimeException e) {
                label = null;
            }
            applyButton = m_142416_(new Widgets.FlatButton(bx, by, bw, 16,
                    label == null ? Component.m_237113_("Apply") : label, this::applySelected)
                    .tip(Component.m_237113_("Apply the selected preset on the server")));
            bx += bw + 4;
        }
        deleteButton = m_142416_(new Widgets.FlatButton(bx, by, bw, 16, Component.m_237113_("Delete"), this::deleteSelected)
                .style(Widgets.Style.DANGER));
        bx += bw + 4;
        m_142416_(new Widgets.FlatButton(bx, by, bw, 16, Component.m_237113_("Close"), this::m_7379_)
                .style(Widgets.Style.GHOST));
        updateButtons();
        clampScroll();
    }

    private int visibleRows() {
        return Math.max(1, listH / ROW_H);
    }

    private void clampScroll() {
        scroll = Math.max(0, Math.min(scroll, presets.size() - visibleRows()));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        Theme.round(g, px, 8, pw, f_96544_ - 16, Theme.PANEL);
        Theme.outline(g, px, 8, pw, f_96544_ - 16, Theme.BORDER);
        Theme.caption(g, f_96547_, f_96539_, px + 8, 14);
        String id = typeId.toString();
        g.m_280056_(f_96547_, Theme.clip(f_96547_, id, pw / 2), px + pw - 8 - f_96547_.m_92895_(Theme.clip(f_96547_, id, pw / 2)),
                14, Theme.TEXT_OFF, false);

        clampScroll();
        if (presets.isEmpty()) {
            Theme.wrapped(g, f_96547_, Component.m_237113_(ctx.saveCurrent != null
                    ? "No presets stored yet. Use \"Save current\" to store one."
                    : "No presets stored yet."), px + 12, listY + 4, pw - 24, Theme.TEXT_DIM);
        }
        int rows = visibleRows();
        for (int r = 0; r < rows && scroll + r < presets.size(); r++) {
            int i = scroll + r;
            Preset p = presets.get(i);
            int ry = listY + r * ROW_H;
            boolean hover = mouseX >= px + 8 && mouseX < px + pw - 8 && mouseY >= ry && mouseY < ry + ROW_H - 2;
            Theme.round(g, px + 8, ry, pw - 16, ROW_H - 2, i == selected ? 0xF0173E40 : hover ? Theme.BUTTON_HOVER : Theme.BUTTON);
            if (i == selected) Theme.outline(g, px + 8, ry, pw - 16, ROW_H - 2, 0xFF1B6F68);
            ItemStack icon = iconOf(p);
            if (!icon.m_41619_()) g.m_280480_(icon, px + 12, ry + 3);
            int tx = px + 32;
            int tw = pw - 16 - 28;
            g.m_280056_(f_96547_, Theme.clip(f_96547_, p.name == null ? "" : p.name, tw), tx, ry + 3, Theme.TEXT, false);
            List<Component> d = details.get(i);
            if (!d.isEmpty()) {
                StringBuilder b = new StringBuilder();
                for (Component c : d) {
                    if (b.length() > 0) b.append(" \u00b7 ");
                    b.append(c.getString());
                }
                g.m_280056_(f_96547_, Theme.clip(f_96547_, b.toString(), tw), tx, ry + 12, Theme.TEXT_DIM, false);
            }
        }
        if (presets.size() > rows) {
            String more = (scroll + 1) + "-" + Math.min(presets.size(), scroll + rows) + " / " + presets.size();
            g.m_280056_(f_96547_, more, px + pw - 8 - f_96547_.m_92895_(more), listY + listH - 9, Theme.TEXT_OFF, false);
        }

        int sy = listY + listH + 6 + 40;
        for (Component line : status) {
            if (sy + 9 > f_96544_ - 8) break;
            sy += Theme.wrapped(g, f_96547_, line, px + 8, sy, pw - 16, statusColor);
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (mouseX >= px + 8 && mouseX < px + pw - 8 && mouseY >= listY && mouseY < listY + listH) {
            int r = (int) ((mouseY - listY) / ROW_H);
            int i = scroll + r;
            if (r < visibleRows() && i < presets.size()) {
                select(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseY >= listY && mouseY < listY + listH && presets.size() > visibleRows()) {
            scroll -= (int) Math.signum(delta);
            clampScroll();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
