// Stand-in for Minecraft's net.minecraft.client.gui.components.events.GuiEventListener (1.20.1, SRG
// names): something that takes mouse and keyboard input. Every handler returns true when it used
// the event; the defaults use nothing.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** Mouse button pressed at (x, y). */
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Mouse button released. */
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Mouse moved with a button held, by (dx, dy). */
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** Mouse wheel turned (positive = away from the user). */
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** Key pressed (GLFW key code, scan code, modifier bits). */
    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** Key released. */
    default boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** A character typed. */
    default boolean m_5534_(char c, int modifiers) {
        return false;
    }

    /** Is the point inside this listener. */
    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    /** Gains or loses the keyboard focus. */
    default void m_93692_(boolean focused) {}

    /** Has the keyboard focus. */
    default boolean m_93696_() {
        return false;
    }
}
