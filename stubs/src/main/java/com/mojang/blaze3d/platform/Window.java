// Stand-in for Mojang's com.mojang.blaze3d.platform.Window (1.20.1, SRG names): the game window.
// Nothing is shown; it only has a handle and a GUI-scaled size (default 480 x 270) that screens
// are laid out in.
package com.mojang.blaze3d.platform;

public class Window {
    private final long handle = 1L;
    private int guiWidth;
    private int guiHeight;

    public Window(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** The native window handle (a fixed number here). */
    public long m_85439_() {
        return handle;
    }

    public int getGuiScaledWidth() {
        return guiWidth;
    }

    public int getGuiScaledHeight() {
        return guiHeight;
    }

    public void setGuiScaledSize(int width, int height) {
        this.guiWidth = width;
        this.guiHeight = height;
    }
}
