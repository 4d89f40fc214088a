// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget (1.20.1, SRG names):
// a rectangular control with a message, an active flag, focus and a tooltip. A left click inside
// an active, visible widget calls the plain hook onClick; drags and releases go to onDrag and
// onRelease. Rendering sets the hover state, calls m_87963_ (renderWidget) and, while hovered
// (active or not), asks the frame to show the tooltip.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    private int posX;
    private int posY;
    /** Width. */
    public int f_93618_;
    /** Height. */
    public int f_93619_;
    /** Active (enabled): only an active widget takes clicks and keys. */
    public boolean f_93623_ = true;
    /** Drawn and clickable at all. */
    public boolean visible = true;
    /** Was the mouse over the widget in the last frame. */
    protected boolean hovered;
    private boolean focusedState;
    private Component message;
    @Nullable
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.posX = x;
        this.posY = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** x of the left edge. */
    public int m_252754_() {
        return posX;
    }

    /** y of the top edge. */
    public int m_252907_() {
        return posY;
    }

    /** The message (label). */
    public Component m_6035_() {
        return message;
    }

    /** Sets the message. */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** Sets (or with null removes) the tooltip. */
    public void m_257544_(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        hovered = isMouseOver(mouseX, mouseY);
        m_87963_(graphics, mouseX, mouseY, partialTick);
        if (hovered && tooltip != null) {
            graphics.deferTooltip(tooltip.lines(), mouseX, mouseY);
        }
    }

    /** Draws the widget itself. */
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /** Draws the message centred in the widget, clipped to its width. */
    protected void renderMessage(GuiGraphics graphics, int color) {
        var font = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().f_91062_;
        if (font == null || message == null) return;
        String s = message.getString();
        int max = f_93618_ - 4;
        if (font.m_92895_(s) > max) {
            while (!s.isEmpty() && font.m_92895_(s + "...") > max) s = s.substring(0, s.length() - 1);
            s = s.isEmpty() ? "" : s + "...";
        }
        int w = font.m_92895_(s);
        graphics.m_280056_(font, s, posX + (f_93618_ - w) / 2, posY + (f_93619_ - 8) / 2, color, true);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= posX && mouseY >= posY && mouseX < posX + f_93618_ && mouseY < posY + f_93619_;
    }

    /** Which mouse buttons the widget reacts to (left only by default). */
    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !visible || !isValidClickButton(button) || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isValidClickButton(button) || !f_93623_ || !visible) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    /** A valid click landed on the widget. */
    public void onClick(double mouseX, double mouseY) {}

    /** The button went up after a click on the widget. */
    public void onRelease(double mouseX, double mouseY) {}

    /** The mouse moved with the button down after a click on the widget. */
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {}

    @Override
    public void m_93692_(boolean focused) {
        this.focusedState = focused;
    }

    @Override
    public boolean m_93696_() {
        return focusedState;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (message == null ? "" : message.getString()) + " @" + posX + ","
                + posY + " " + f_93618_ + "x" + f_93619_ + (f_93623_ ? "" : " inactive") + "]";
    }
}
