package de.peldedor.commander.client.screen;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Base for one page of the commander screen, laid out inside a rectangle. */
abstract class Panel {
    /**
     * Owning screen; panels add their widgets through it and reach the shared font.
     */
    final CommanderScreen screen;
    int x;
    int y;
    int w;
    int h;

    Panel(CommanderScreen screen) {
        this.screen = screen;
    }

    Font font() {
        return screen.font();
    }

    /** Lays out the panel inside the given rect; widgets are added via {@code screen.add}. */
    void init(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    void render(GuiGraphics g, int mx, int my, float pt) {
    }

    /** Drawn on top of the regular content. */
    void renderOver(GuiGraphics g, int mx, int my, float pt) {
    }

    void tick() {
    }

    /**
     * Input handlers return true when the panel consumed the event; the default false lets it pass
     * on.
     */
    boolean mouseClicked(double mx, double my, int button) {
        return false;
    }

    boolean mouseReleased(double mx, double my, int button) {
        return false;
    }

    boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return false;
    }

    boolean mouseScrolled(double mx, double my, double delta) {
        return false;
    }

    boolean keyPressed(int key, int scan, int mods) {
        return false;
    }

    void removed() {
    }

    /** Returns true when the panel handled Escape itself. */
    boolean escape() {
        return false;
    }
}
