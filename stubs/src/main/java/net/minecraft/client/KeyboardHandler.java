// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler (1.20.1, SRG names): here only the
// system clipboard, kept in memory.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    /** Reads the clipboard. */
    public String m_90876_() {
        return clipboard;
    }

    /** Writes the clipboard. */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }
}
