// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractButton (1.20.1, SRG names):
// a widget pressed by a left click or, while focused, by Enter, Space or keypad Enter. A press
// calls onPress(), which by default calls m_5691_(); a subclass overrides either one.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** What the button does. */
    public void onPress() {
        m_5691_();
    }

    /** What the button does (SRG-named form of onPress; either may be overridden). */
    public void m_5691_() {}

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !visible) return false;
        // Enter, Space, keypad Enter
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) {
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderMessage(graphics, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
