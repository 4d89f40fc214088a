// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (1.20.1, SRG names): a
// one-line text field. While focused and active it takes typed characters (m_5534_) and editing
// keys (Backspace, Delete, Left, Right, Home, End, Ctrl+A/C/V/X). The value is capped at the max
// length (32 unless set) and the responder runs after every change of the value. An empty field
// shows its hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    /** Start of the selection; equal to cursor when nothing is selected. */
    private int anchor;
    private int displayPos;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Sets the text (cut to the max length); the cursor goes to the end. */
    public void m_94144_(String text) {
        String v = text == null ? "" : text;
        if (v.length() > maxLength) v = v.substring(0, maxLength);
        value = v;
        cursor = anchor = value.length();
        changed();
    }

    /** Sets the listener told of every change of the text. */
    public void m_94151_(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    /** Sets the max length, cutting the text if needed. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            anchor = Math.min(anchor, length);
            changed();
        }
    }

    /** Text shown while the field is empty. */
    public void setHint(@Nullable Component hint) {
        this.hint = hint;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean editable() {
        return m_93696_() && f_93623_ && visible;
    }

    /** Replaces the selection (or inserts at the cursor) with text, as far as the max length allows. */
    public void insertText(String text) {
        int start = Math.min(cursor, anchor);
        int end = Math.max(cursor, anchor);
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        int room = maxLength - (value.length() - (end - start));
        if (room < 0) room = 0;
        String add = clean.length() > room ? clean.substring(0, room) : clean.toString();
        if (add.isEmpty() && start == end) return;
        value = value.substring(0, start) + add + value.substring(end);
        cursor = anchor = start + add.length();
        changed();
    }

    private static boolean allowed(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    private String selected() {
        return value.substring(Math.min(cursor, anchor), Math.max(cursor, anchor));
    }

    private void delete(int dir, boolean word) {
        if (cursor != anchor) {
            insertText("");
            return;
        }
        int to = cursor;
        if (dir < 0) {
            if (cursor == 0) return;
            to = word ? wordStart(cursor) : cursor - 1;
            value = value.substring(0, to) + value.substring(cursor);
            cursor = anchor = to;
        } else {
            if (cursor >= value.length()) return;
            to = word ? wordEnd(cursor) : cursor + 1;
            value = value.substring(0, cursor) + value.substring(to);
        }
        changed();
    }

    private int wordStart(int from) {
        int i = from;
        while (i > 0 && value.charAt(i - 1) == ' ') i--;
        while (i > 0 && value.charAt(i - 1) != ' ') i--;
        return i;
    }

    private int wordEnd(int from) {
        int i = from;
        while (i < value.length() && value.charAt(i) == ' ') i++;
        while (i < value.length() && value.charAt(i) != ' ') i++;
        return i;
    }

    private void moveCursor(int to, boolean select) {
        cursor = Math.max(0, Math.min(value.length(), to));
        if (!select) anchor = cursor;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!editable() || !allowed(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!editable()) return false;
        boolean ctrl = (modifiers & 2) != 0;
        boolean shift = (modifiers & 1) != 0;
        var keyboard = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().f_91068_;
        switch (keyCode) {
            case 259 -> delete(-1, ctrl);                     // Backspace
            case 261 -> delete(1, ctrl);                      // Delete
            case 263 -> moveCursor(ctrl ? wordStart(cursor) : cursor - 1, shift); // Left
            case 262 -> moveCursor(ctrl ? wordEnd(cursor) : cursor + 1, shift);   // Right
            case 268 -> moveCursor(0, shift);                 // Home
            case 269 -> moveCursor(value.length(), shift);    // End
            case 65 -> {                                      // A
                if (!ctrl) return false;
                anchor = 0;
                cursor = value.length();
            }
            case 67 -> {                                      // C
                if (!ctrl) return false;
                if (keyboard != null) keyboard.m_90911_(selected());
            }
            case 88 -> {                                      // X
                if (!ctrl) return false;
                if (keyboard != null) keyboard.m_90911_(selected());
                insertText("");
            }
            case 86 -> {                                      // V
                if (!ctrl) return false;
                if (keyboard != null) insertText(keyboard.m_90876_());
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        m_93692_(true);
        // The cursor always goes to the end of the text here, whatever the click position;
        // Minecraft's EditBox instead places the cursor at the character under the mouse.
        moveCursor(value.length(), false);
    }

    /**
     * Only the visible slice of the text (or the hint) is recorded; no cursor or selection
     * highlight is drawn, unlike Minecraft's EditBox, which draws a blinking cursor and highlights
     * the selection.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int inner = f_93618_ - 8;
        int ty = m_252907_() + (f_93619_ - 8) / 2;
        if (value.isEmpty()) {
            if (hint != null) graphics.m_280614_(font, hint, m_252754_() + 4, ty, 0xFF707070, false);
            return;
        }
        if (displayPos > cursor) displayPos = cursor;
        if (displayPos > value.length()) displayPos = value.length();
        while (displayPos < cursor && font.m_92895_(value.substring(displayPos, cursor)) > inner) displayPos++;
        int end = displayPos;
        while (end < value.length() && font.m_92895_(value.substring(displayPos, end + 1)) <= inner) end++;
        graphics.m_280056_(font, value.substring(displayPos, end), m_252754_() + 4, ty,
                f_93623_ ? 0xFFE0E0E0 : 0xFF707070, true);
    }
}
