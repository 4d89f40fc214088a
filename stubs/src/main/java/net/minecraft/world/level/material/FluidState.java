// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (1.20.1, SRG names): the
// fluid in a block (only source states here).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** The fluid is in the tag (data/<ns>/tags/fluids/<path>.json). */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return !fluid.isEmpty() && TagLoader.contains(tag, fluid.id());
    }

    /** No fluid. */
    public boolean m_76178_() { return fluid.isEmpty(); }

    @Override public String toString() { return "FluidState{" + fluid.id() + "}"; }
}
