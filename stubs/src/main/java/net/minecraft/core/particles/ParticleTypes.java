// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (1.20.1, SRG names): the
// particle kinds the mod spawns. Which particle each constant is does not show in the callers, so
// the ids are plain invented names after their use.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /** Courier delivery particle. */
    public static final SimpleParticleType f_123750_ = of("delivery");
    /** Puff on landing/vanish. */
    public static final SimpleParticleType f_123759_ = of("puff");
    /** Pulsing marker above a landed crate. */
    public static final SimpleParticleType f_123778_ = of("marker_pulse");
    /** Above a falling crate. */
    public static final SimpleParticleType f_123796_ = of("crate_top");
    /** Trail around a falling crate. */
    public static final SimpleParticleType f_123810_ = of("crate_trail");

    private ParticleTypes() {
    }

    private static SimpleParticleType of(String name) {
        return new SimpleParticleType(new ResourceLocation("minecraft", name));
    }
}
