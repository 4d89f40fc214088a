package de.peldedor.commander.client.screen;

import de.peldedor.core.client.ui.Widgets;

import java.util.function.Consumer;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Core {@link Widgets.FlatSlider} that keeps its range so the value can be set from outside. */
final class Slider extends Widgets.FlatSlider {
    /**
     * Kept because set() needs the range to turn a value into the 0..1 position.
     */
    private final double lo, hi;

    Slider(int x, int y, int w, int h, double min, double max, double step, double value,
           DoubleFunction<Component> label, Consumer<Double> set) {
        super(x, y, w, h, min, max, step, value, label, set);
        this.lo = min;
        this.hi = max;
    }

    Slider tip(Component tip) {
        m_257544_(Tooltip.m_257550_(tip));
        return this;
    }

    /** Moves the slider to the given value, clamped to its range. */
    void set(double v) {
        // Value mapped to a 0..1 fraction: range 0..200 with v=50 gives 0.25; values outside the
        // range clamp to the ends.
        f_93577_ = Mth.m_14008_((v - lo) / (hi - lo), 0.0, 1.0);
        m_5695_();
    }
}
