// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton (1.20.1, SRG
// names): a slider whose position f_93577_ runs 0..1. A click or drag on it, or the Left/Right
// keys while focused, move the position; each user change calls applyValue() (which by default
// calls m_5697_(); a subclass overrides either) and then m_5695_ (updateMessage). Setting
// f_93577_ directly calls neither.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** Position 0..1. */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = Math.max(0.0, Math.min(1.0, value));
    }

    /** Refreshes the message from the value. */
    protected void m_5695_() {}

    /** Called after the user changed the value. */
    protected void applyValue() {
        m_5697_();
    }

    /** SRG-named form of applyValue; either may be overridden. */
    protected void m_5697_() {}

    @Override
    public void onClick(double mouseX, double mouseY) {
        moveTo(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        moveTo(mouseX);
    }

    private void moveTo(double mouseX) {
        changeTo((mouseX - (m_252754_() + 4)) / (double) (f_93618_ - 8));
    }

    private void changeTo(double position) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, position));
        if (old != f_93577_) applyValue();
        m_5695_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !visible) return false;
        boolean left = keyCode == 263;
        if (left || keyCode == 262) {
            double step = 1.0 / Math.max(1, f_93618_ - 8);
            changeTo(f_93577_ + (left ? -step : step));
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderMessage(graphics, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
