package de.peldedor.commander.client.screen;

import de.peldedor.core.client.ui.Widgets;

import java.util.function.Consumer;
import java.util.function.DoubleFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** A flat slider that can also be set programmatically. */
final class Slider extends Widgets.FlatSlider {
    private final double lo, hi;

    Slider(int x, int y, int wd, int ht, double min, double max, double step, double cur,
            DoubleFunction<Component> label,
            Consumer<Double> commit) {
        super(x, y, wd, ht, min, max, step, cur, label, commit);
        // Kept so set can turn a value back into a position within the range.
        this.lo = min; this.hi = max;
    }

    /** Set the slider to the given value, clamped to its range, and refresh its label. */
    void set(double v) {
        // Stored as a fraction of the range: min 0, max 10, v 5 gives 0.5.
        f_93577_ = Mth.m_14008_((v - lo) / (hi - lo), 0, 1);
        m_5695_();
    }
}
