// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (1.20.1, SRG names): a full
// window GUI with a title and a list of child widgets. Minecraft.m_91152_ opens it through the
// plain init(width, height), which sets the size and font, clears the children and calls m_7856_.
// Input goes to the children: a click to the first child (in the order added) that takes it, which
// then gets the focus (a click nobody takes clears the focus); drags and releases to the focused
// child; keys and typed characters to the focused child; Escape closes the screen (m_7379_, which
// by default sets no screen). m_88315_ draws the renderable children.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    /** Title. */
    protected final Component f_96539_;
    /** Width in GUI px. */
    public int f_96543_;
    /** Height in GUI px. */
    public int f_96544_;
    /** The game font. */
    protected Font f_96547_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) this.f_96547_ = mc.f_91062_;
    }

    /** Lays the screen out for a window of the given GUI size: clears the children, then m_7856_. */
    public void init(int width, int height) {
        this.f_96543_ = width;
        this.f_96544_ = height;
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) this.f_96547_ = mc.f_91062_;
        clearWidgets();
        m_7856_();
    }

    /** Builds the widgets. */
    protected void m_7856_() {}

    /** Clears the widgets and builds them again. */
    protected void m_232761_() {
        clearWidgets();
        m_7856_();
    }

    protected void clearWidgets() {
        setFocused(null);
        children.clear();
        renderables.clear();
        dragging = false;
    }

    /** Adds a widget that is drawn and takes input. */
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Focuses the listener (as when the screen opens). */
    protected void m_264313_(GuiEventListener listener) {
        setFocused(listener);
    }

    /** The focused child, or null. */
    @Nullable
    public GuiEventListener m_7222_() {
        return focused;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused == listener) {
            if (listener != null) listener.m_93692_(true);
            return;
        }
        if (focused != null) focused.m_93692_(false);
        focused = listener;
        if (listener != null) listener.m_93692_(true);
    }

    /** Called every client tick while open. */
    public void m_86600_() {}

    /** Draws the screen: the renderable children. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) {
            r.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Draws the dimmed background. */
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    /** Does the game pause while this screen is open. */
    public boolean m_7043_() {
        return true;
    }

    /** Does Escape close the screen. */
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Closes the screen. */
    public void m_7379_() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) mc.m_91152_(null);
    }

    /** The screen was replaced or closed. */
    public void m_7861_() {}

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        setFocused(null);
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) dragging = false;
        GuiEventListener f = focused;
        return f != null && f.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        GuiEventListener f = focused;
        return f != null && dragging && button == 0 && f.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        GuiEventListener f = focused;
        return f != null && f.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        GuiEventListener f = focused;
        return f != null && f.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        GuiEventListener f = focused;
        return f != null && f.m_5534_(c, modifiers);
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return true;
    }

    /** Is a Ctrl key held. */
    public static boolean m_96637_() {
        return InputConstants.isKeyDown(341) || InputConstants.isKeyDown(345);
    }

    /** Is a Shift key held. */
    public static boolean m_96638_() {
        return InputConstants.isKeyDown(340) || InputConstants.isKeyDown(344);
    }
}
