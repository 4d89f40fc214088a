// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (1.20.1): the vanilla fluids
// (plain names).
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", 0);
    public static final Fluid WATER = register("water", 0x3F76E4);
    public static final Fluid LAVA = register("lava", 0xFF6A00);

    private Fluids() {
    }

    private static Fluid register(String name, int color) {
        // Unlike the game, this registers nothing and drops the colour.
        Fluid f = new Fluid(new ResourceLocation("minecraft", name), color);
        return f;
    }
}
