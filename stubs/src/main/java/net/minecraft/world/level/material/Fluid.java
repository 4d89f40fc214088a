// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (1.20.1): a fluid type with its
// id (plain) and its default state.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public class Fluid {
    private final ResourceLocation id;
    private final FluidState defaultState;

    public Fluid(ResourceLocation id, int color) {
        this.id = id;
        this.defaultState = new FluidState(this);
    }

    public ResourceLocation id() { return id; }
    public FluidState defaultState() { return defaultState; }
    public boolean isEmpty() { return this == Fluids.EMPTY; }

    @Override public String toString() { return "Fluid{" + id + "}"; }
}
