// Replaces the maker's core library class de.peldedor.core.client.ui.Theme (working replacement written
// from its callers): flat drawing helpers (rounded boxes, captions, wrapped/centred text) and clip.
package de.peldedor.core.client.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class Theme {

    /** Shared palette (ARGB). */
    public static final int TEXT = 0xFFE6F1F1;
    public static final int TEXT_DIM = 0xFF8AA5A8;
    public static final int TEXT_OFF = 0xFF56707A;
    public static final int CAPTION = 0xFF7FD6CF;
    public static final int ACCENT = 0xFF2EC4B6;
    public static final int DANGER = 0xFFE5534B;
    public static final int PANEL = 0xF0101820;
    public static final int BUTTON = 0xFF16222A;
    public static final int BUTTON_HOVER = 0xFF1C2C35;
    public static final int BORDER = 0xFF24414A;
    public static final int LINE_HEIGHT = 10;
    public static final String ELLIPSIS = "\u2026";

    private Theme() {}

    /** Filled box with cut corners at x,y of size w×h. */
    public static void round(GuiGraphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) return;
        if (w < 3 || h < 3) {
            g.m_280509_(x, y, x + w, y + h, argb);
            return;
        }
        g.m_280509_(x + 1, y, x + w - 1, y + h, argb);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** 1-px border with cut corners around the same box as {@link #round}. */
    public static void outline(GuiGraphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) return;
        if (w < 3 || h < 3) {
            g.m_280509_(x, y, x + w, y + h, argb);
            return;
        }
        g.m_280509_(x + 1, y, x + w - 1, y + 1, argb);
        g.m_280509_(x + 1, y + h - 1, x + w - 1, y + h, argb);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, argb);
        g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** Section heading. */
    public static void caption(GuiGraphics g, Font font, Component text, int x, int y) {
        g.m_280614_(font, text, x, y, CAPTION, false);
        int w = font.m_92852_(text);
        if (w > 0) g.m_280509_(x, y + 9, x + Math.min(w, 24), y + 10, 0x807FD6CF);
    }

    /** Word-wrapped text within width; returns the height used. */
    public static int wrapped(GuiGraphics g, Font font, Component text, int x, int y, int width, int argb) {
        List<String> lines = wrap(font, text.getString(), width);
        for (int i = 0; i < lines.size(); i++) {
            g.m_280056_(font, lines.get(i), x, y + i * LINE_HEIGHT, argb, false);
        }
        return lines.size() * LINE_HEIGHT;
    }

    /** Text centred on centerX; y is the top of the text. */
    public static void centered(GuiGraphics g, Font font, String text, int centerX, int y, int argb) {
        if (text == null) return;
        g.m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, argb, false);
    }

    /**
     * The text if it fits maxWidth, else its longest prefix plus an ellipsis that fits, else "".
     * The result is never wider than maxWidth (measured with the given font).
     */
    public static String clip(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty() || maxWidth <= 0) return "";
        if (font.m_92895_(text) <= maxWidth) return text;
        if (font.m_92895_(ELLIPSIS) > maxWidth) return "";
        int end = text.offsetByCodePoints(text.length(), -1);
        while (end > 0) {
            String cut = text.substring(0, end).stripTrailing() + ELLIPSIS;
            if (font.m_92895_(cut) <= maxWidth) return cut;
            end = text.offsetByCodePoints(end, -1);
        }
        return ELLIPSIS;
    }

    /** Splits text into lines no wider than width (words longer than a line are broken). */
    public static List<String> wrap(Font font, String text, int width) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (word.isEmpty()) continue;
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (font.m_92895_(candidate) <= width) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                // Break a word that does not fit on a line of its own.
                String rest = word;
                while (font.m_92895_(rest) > width && rest.length() > 1) {
                    int n = 1;
                    while (n < rest.length() && font.m_92895_(rest.substring(0, n + 1)) <= width) n++;
                    out.add(rest.substring(0, n));
                    rest = rest.substring(n);
                }
                line.append(rest);
            }
            out.add(line.toString());
        }
        return out;
    }
}
