// Replaces the maker's core library class de.peldedor.core.client.ui.Widgets (working replacement
// written from its callers): flat buttons, a stepped slider, a text field, a toggle, a value cycle,
// a caption and a live label, all on top of the game's widget classes.
package de.peldedor.core.client.ui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class Widgets {

    private Widgets() {}

    /** Colour set of a button; NORMAL is the default. */
    public enum Style { NORMAL, ACCENT, GHOST, DANGER }

    @Nullable
    static Font uiFont() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null ? null : mc.f_91062_;
    }

    static int background(Style style, boolean active, boolean hover, boolean selected) {
        if (!active) return style == Style.GHOST && !selected ? 0 : 0xFF101820;
        if (selected) return hover ? 0xF01E5452 : 0xF0173E40;
        return switch (style) {
            case ACCENT -> hover ? 0xFF23867E : 0xFF1B6F68;
            case DANGER -> hover ? 0xFF5E2A2F : 0xFF4A2024;
            case GHOST -> hover ? 0x40FFFFFF : 0;
            default -> hover ? Theme.BUTTON_HOVER : Theme.BUTTON;
        };
    }

    static int border(Style style, boolean active, boolean hover, boolean selected) {
        if (selected) return Theme.ACCENT;
        if (!active) return style == Style.GHOST ? 0 : 0xFF1A2A30;
        return switch (style) {
            case ACCENT -> 0xFF2EC4B6;
            case DANGER -> 0xFFE5534B;
            case GHOST -> hover ? 0xFF24414A : 0;
            default -> hover ? 0xFF1B6F68 : Theme.BORDER;
        };
    }

    static void box(GuiGraphics g, AbstractWidget w, int bg, int line) {
        if ((bg >>> 24) != 0) Theme.round(g, w.m_252754_(), w.m_252907_(), w.f_93618_, w.f_93619_, bg);
        if ((line >>> 24) != 0) Theme.outline(g, w.m_252754_(), w.m_252907_(), w.f_93618_, w.f_93619_, line);
    }

    // --- FlatButton ----------------------------------------------------------------------------------

    /** A flat button; a press (click, Enter, Space) runs {@link #onPress} as it is at that moment. */
    public static class FlatButton extends AbstractButton {
        protected Runnable onPress;
        protected boolean selected;
        private Style buttonStyle = Style.NORMAL;

        public FlatButton(int x, int y, int w, int h, Component label, Runnable onPress) {
            super(x, y, w, h, label == null ? Component.m_237119_() : label);
            this.onPress = onPress;
        }

        public FlatButton style(Style s) {
            buttonStyle = s == null ? Style.NORMAL : s;
            return this;
        }

        public FlatButton selected(boolean on) {
            selected = on;
            return this;
        }

        public FlatButton tip(Component c) {
            m_257544_(c == null ? null : Tooltip.m_257550_(c));
            return this;
        }

        @Override
        public void m_5691_() {
            Runnable r = onPress;
            if (r != null) r.run();
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hover = hovered && f_93623_;
            box(g, this, background(buttonStyle, f_93623_, hover, selected), border(buttonStyle, f_93623_, hover, selected));
            renderLabel(g);
        }

        /** Draws the label (clipped, centred) in {@link #textColor()}. */
        protected void renderLabel(GuiGraphics g) {
            Font f = uiFont();
            if (f == null) return;
            String text = Theme.clip(f, m_6035_().getString(), f_93618_ - 6);
            Theme.centered(g, f, text, m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, textColor());
        }

        /** Text colour for the current state. */
        protected int textColor() {
            if (!f_93623_) return Theme.TEXT_OFF;
            if (selected) return 0xFFFFFFFF;
            if (hovered) return 0xFFFFFFFF;
            return switch (buttonStyle) {
                case GHOST -> Theme.TEXT_DIM;
                case DANGER -> 0xFFFFB4AE;
                default -> Theme.TEXT;
            };
        }
    }

    // --- FlatSlider ----------------------------------------------------------------------------------

    /**
     * A slider over [min,max] snapped to step. f_93577_ is the 0..1 position; user changes call the
     * consumer with the snapped value, setting the position from code does not.
     */
    public static class FlatSlider extends AbstractSliderButton {
        private final double min;
        private final double max;
        private final double step;
        private final DoubleFunction<Component> label;
        private final Consumer<Double> onChange;

        public FlatSlider(int x, int y, int w, int h, double min, double max, double step, double value,
                          DoubleFunction<Component> label, Consumer<Double> set) {
            super(x, y, w, h, Component.m_237119_(), fraction(value, min, max));
            this.min = min;
            this.max = max;
            this.step = step;
            this.label = label;
            this.onChange = set;
            m_5695_();
        }

        private static double fraction(double v, double min, double max) {
            if (!(max > min)) return 0;
            double f = (v - min) / (max - min);
            return Double.isNaN(f) ? 0 : Math.max(0, Math.min(1, f));
        }

        /** The value at the current position, snapped to the step and kept within [min,max]. */
        public double value() {
            if (!(max > min)) return min;
            double raw = f_93577_ * (max - min);
            double v = step > 0 ? min + Math.round(raw / step) * step : min + raw;
            return Math.max(min, Math.min(max, v));
        }

        @Override
        protected void m_5695_() {
            if (label == null) return;
            Component c = label.apply(value());
            m_93666_(c == null ? Component.m_237119_() : c);
        }

        @Override
        protected void m_5697_() {
            // the handle sits on the snapped value
            f_93577_ = fraction(value(), min, max);
            if (onChange != null) onChange.accept(value());
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            if (!f_93623_ || !visible) return false;
            boolean left = keyCode == 263;
            if (!left && keyCode != 262) return false;
            double by = step > 0 ? step : (max - min) / 100.0;
            double before = value();
            f_93577_ = fraction(before + (left ? -by : by), min, max);
            if (value() != before) m_5697_();
            m_5695_();
            return true;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hover = hovered && f_93623_;
            box(g, this, f_93623_ ? (hover ? Theme.BUTTON_HOVER : Theme.BUTTON) : 0xFF101820,
                    f_93623_ ? (hover ? 0xFF1B6F68 : Theme.BORDER) : 0xFF1A2A30);
            int x = m_252754_();
            int y = m_252907_();
            int filled = (int) Math.round(f_93577_ * (f_93618_ - 8));
            g.m_280509_(x + 2, y + f_93619_ - 3, x + 4 + filled, y + f_93619_ - 2, f_93623_ ? Theme.ACCENT : Theme.TEXT_OFF);
            g.m_280509_(x + 2 + filled, y + 2, x + 6 + filled, y + f_93619_ - 2, f_93623_ ? 0xFFE6F1F1 : Theme.TEXT_OFF);
            Font f = uiFont();
            if (f == null) return;
            String text = Theme.clip(f, m_6035_().getString(), f_93618_ - 6);
            Theme.centered(g, f, text, x + f_93618_ / 2, y + (f_93619_ - 8) / 2, f_93623_ ? Theme.TEXT : Theme.TEXT_OFF);
        }
    }

    // --- Field ---------------------------------------------------------------------------------------

    /** A text field with a hint shown while empty and an {@link #invalid} marker. */
    public static class Field extends EditBox {
        /** Set by the owner when the text is not acceptable; drawn with a red border. */
        public boolean invalid;

        public Field(Font font, int x, int y, int w, int h, Component hint) {
            super(font, x, y, w, h, hint == null ? Component.m_237119_() : hint);
            setHint(hint);
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int line = invalid ? Theme.DANGER : m_93696_() ? Theme.ACCENT : hovered && f_93623_ ? 0xFF1B6F68 : Theme.BORDER;
            box(g, this, 0xFF0B1217, line);
            super.m_87963_(g, mouseX, mouseY, partialTick);
        }
    }

    // --- Toggle --------------------------------------------------------------------------------------

    /** An on/off switch showing get() every frame; a press calls set(!get()). */
    public static class Toggle extends AbstractButton {
        private final Supplier<Boolean> getter;
        private final Consumer<Boolean> setter;

        public Toggle(int x, int y, int w, int h, Component label, Supplier<Boolean> get, Consumer<Boolean> set) {
            super(x, y, w, h, label == null ? Component.m_237119_() : label);
            this.getter = get;
            this.setter = set;
        }

        public Toggle tip(Component c) {
            m_257544_(c == null ? null : Tooltip.m_257550_(c));
            return this;
        }

        /** The current state (plain accessor). */
        public boolean isOn() {
            Boolean v = getter == null ? null : getter.get();
            return Boolean.TRUE.equals(v);
        }

        @Override
        public void m_5691_() {
            if (setter != null) setter.accept(!isOn());
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean on = isOn();
            boolean hover = hovered && f_93623_;
            box(g, this, background(Style.NORMAL, f_93623_, hover, false), border(Style.NORMAL, f_93623_, hover, false));
            int x = m_252754_() + 4;
            int y = m_252907_() + (f_93619_ - 8) / 2;
            Theme.round(g, x, y, 14, 8, on ? (f_93623_ ? Theme.ACCENT : 0xFF1B3A3A) : 0xFF0B1217);
            Theme.outline(g, x, y, 14, 8, f_93623_ ? Theme.BORDER : 0xFF1A2A30);
            g.m_280509_(on ? x + 8 : x + 2, y + 2, on ? x + 12 : x + 6, y + 6, f_93623_ ? 0xFFE6F1F1 : Theme.TEXT_OFF);
            Font f = uiFont();
            if (f == null) return;
            String text = Theme.clip(f, m_6035_().getString(), f_93618_ - 26);
            g.m_280056_(f, text, x + 18, m_252907_() + (f_93619_ - 8) / 2,
                    !f_93623_ ? Theme.TEXT_OFF : on ? Theme.TEXT : Theme.TEXT_DIM, false);
        }
    }

    // --- Cycle ---------------------------------------------------------------------------------------

    /** Steps through values on each press (right click goes back); shows get() every frame. */
    public static class Cycle<T> extends AbstractButton {
        private final List<T> values;
        private final Function<T, Component> names;
        private final Supplier<T> getter;
        private final Consumer<T> setter;

        public Cycle(int x, int y, int w, int h, Component label, List<T> values, Function<T, Component> names,
                     Supplier<T> get, Consumer<T> set) {
            super(x, y, w, h, label == null ? Component.m_237119_() : label);
            this.values = values == null ? List.of() : values;
            this.names = names;
            this.getter = get;
            this.setter = set;
        }

        public Cycle<T> tip(Component c) {
            m_257544_(c == null ? null : Tooltip.m_257550_(c));
            return this;
        }

        /** The value shown (plain accessor). */
        @Nullable
        public T current() {
            return getter == null ? null : getter.get();
        }

        /** Moves by +1 (next) or -1 (previous) and hands the new value to set. */
        public void step(int by) {
            int n = values.size();
            if (n == 0 || setter == null) return;
            int i = values.indexOf(current());
            int next = i < 0 ? (by > 0 ? 0 : n - 1) : Math.floorMod(i + by, n);
            setter.accept(values.get(next));
        }

        @Override
        public void m_5691_() {
            step(1);
        }

        @Override
        protected boolean isValidClickButton(int button) {
            return button == 0 || button == 1;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (button == 1) {
                if (!f_93623_ || !visible || !isMouseOver(mouseX, mouseY)) return false;
                step(-1);
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        /** The text drawn: "label: value", or just the value when the label is empty. */
        public String displayText() {
            T v = current();
            Component name = null;
            try {
                name = v == null || names == null ? null : names.apply(v);
            } catch (RuntimeException ignored) {
                // a broken name function shows the raw value
            }
            String value = name != null ? name.getString() : v == null ? "" : String.valueOf(v);
            String label = m_6035_().getString();
            return label.isEmpty() ? value : label + ": " + value;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hover = hovered && f_93623_;
            box(g, this, background(Style.NORMAL, f_93623_, hover, false), border(Style.NORMAL, f_93623_, hover, false));
            Font f = uiFont();
            if (f == null) return;
            int color = f_93623_ ? (hover ? 0xFFFFFFFF : Theme.TEXT) : Theme.TEXT_OFF;
            String text = Theme.clip(f, displayText(), f_93618_ - 16);
            g.m_280056_(f, text, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, color, false);
            g.m_280056_(f, "\u25b8", m_252754_() + f_93618_ - 9, m_252907_() + (f_93619_ - 8) / 2, color, false);
        }
    }

    // --- Caption -------------------------------------------------------------------------------------

    /** A section heading; takes no clicks. */
    public static class Caption extends AbstractWidget {
        public Caption(int x, int y, int w, Component text) {
            super(x, y, w, 10, text == null ? Component.m_237119_() : text);
            f_93623_ = false;
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            return false;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font f = uiFont();
            if (f == null) return;
            String text = Theme.clip(f, m_6035_().getString(), f_93618_);
            g.m_280056_(f, text, m_252754_(), m_252907_(), Theme.CAPTION, false);
            if (!text.isEmpty()) {
                g.m_280509_(m_252754_(), m_252907_() + 9, m_252754_() + Math.min(f.m_92895_(text), 24),
                        m_252907_() + 10, 0x807FD6CF);
            }
        }
    }

    // --- Label ---------------------------------------------------------------------------------------

    /** Text read from a supplier every frame, clipped to the width; takes no clicks but shows its tooltip. */
    public static class Label extends AbstractWidget {
        private final Supplier<Component> text;
        private final int color;

        public Label(int x, int y, int w, int h, Supplier<Component> text, int argb) {
            super(x, y, w, h, Component.m_237119_());
            this.text = text;
            this.color = argb;
        }

        /** The text now (plain accessor). */
        public Component text() {
            Component c = text == null ? null : text.get();
            return c == null ? Component.m_237119_() : c;
        }

        @Override
        public Component m_6035_() {
            return text();
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            return false;
        }

        @Override
        protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            Font f = uiFont();
            if (f == null) return;
            String s = Theme.clip(f, text().getString(), f_93618_);
            g.m_280056_(f, s, m_252754_(), m_252907_() + (f_93619_ - 8) / 2, color, false);
        }
    }
}
