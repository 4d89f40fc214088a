// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (1.20.1): what a particle
// spawn call names. Particles are not drawn here.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
