// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (1.20.1): a particle
// kind without parameters.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class SimpleParticleType implements ParticleOptions {
    private final ResourceLocation id;

    public SimpleParticleType(ResourceLocation id) {
        this.id = id;
    }

    @Override public String toString() { return id.toString(); }
}
