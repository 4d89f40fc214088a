// Stand-in for Minecraft's net.minecraft.client.gui.Font (1.20.1, SRG names): text measuring.
// Every character is 6 px wide except the space (4 px); a line is 9 px high.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    /** Width of a string in px. */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            w += cp == ' ' ? 4 : 6;
            i += Character.charCount(cp);
        }
        return w;
    }

    /** Width of a text (a Component) in px, measured on its plain string. */
    public int m_92852_(FormattedText text) {
        return text == null ? 0 : m_92895_(text.getString());
    }
}
