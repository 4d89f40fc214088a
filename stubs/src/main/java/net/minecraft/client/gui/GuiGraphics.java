// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (1.20.1, SRG names): the 2D
// drawing context of one frame. Nothing is painted: every string or component drawn is recorded
// with its position (after the pose transform) and colour, so the host can show what the frame
// shows (plain drawnText()). Fills, items and scissors are no-ops. Tooltips asked for by widgets
// are drawn at the end of the frame (plain deferTooltip / drawDeferredTooltip).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** A piece of text drawn in the frame: screen position of its top-left corner and ARGB colour. */
    public record DrawnText(String text, int x, int y, int color) {}

    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();
    @Nullable
    private List<Component> deferredTooltip;
    private int tooltipX;
    private int tooltipY;

    public GuiGraphics(int width, int height) {
    }

    /** Everything drawn as text in this frame, in drawing order. */
    public List<DrawnText> drawnText() {
        return Collections.unmodifiableList(drawn);
    }

    private void record(String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) return;
        Vector4f v = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0, 1));
        drawn.add(new DrawnText(text, Math.round(v.x), Math.round(v.y), color));
    }

    /** The GUI pose stack. */
    public PoseStack m_280168_() {
        return pose;
    }

    /** Draws a string; returns the x just after it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y, color);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    /** Draws a component's text; returns the x just after it. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text == null ? "" : text.getString(), x, y, color, shadow);
    }

    /** Fills a rectangle (x1, y1)-(x2, y2). */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    /** Flushes batched drawing. */
    public void m_280262_() {}

    /** Starts clipping to a rectangle. */
    public void m_280588_(int x1, int y1, int x2, int y2) {}

    /** Ends the last clip. */
    public void m_280618_() {}

    /** Draws an item icon. */
    public void m_280480_(ItemStack stack, int x, int y) {}

    /** Draws an item's count/durability decorations. */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
        m_280302_(font, stack, x, y, null);
    }

    /** Draws an item's decorations; countText replaces the count when given. */
    public void m_280302_(Font font, ItemStack stack, int x, int y, @Nullable String countText) {
        if (stack == null || stack.m_41619_()) return;
        if (countText == null && stack.m_41613_() == 1) return;
        String s = countText == null ? String.valueOf(stack.m_41613_()) : countText;
        m_280056_(font, s, x + 17 - font.m_92895_(s), y + 9, 0xFFFFFFFF, true);
    }

    /** Draws an item's tooltip (its name) at the mouse. */
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.m_41619_()) return;
        m_280666_(font, List.of(stack.m_41786_()), x, y);
    }

    /** Draws a multi-line tooltip at the mouse (lines 10 px apart). */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        int tx = x + 12;
        int ty = y - 12;
        for (int i = 0; i < lines.size(); i++) {
            m_280614_(font, lines.get(i), tx, ty + i * 10, 0xFFFFFFFF, true);
        }
    }

    /** Asks for a tooltip to be drawn on top at the end of the frame (the last request wins). */
    public void deferTooltip(List<Component> lines, int x, int y) {
        deferredTooltip = List.copyOf(lines);
        tooltipX = x;
        tooltipY = y;
    }

    /** Draws the deferred tooltip, if any, and forgets it. */
    public void drawDeferredTooltip(Font font) {
        if (deferredTooltip == null) return;
        List<Component> lines = deferredTooltip;
        deferredTooltip = null;
        m_280666_(font, lines, tooltipX, tooltipY);
    }
}
