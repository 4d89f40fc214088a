// Stand-in for Minecraft's net.minecraft.world.phys.HitResult (1.20.1, SRG names): what a ray
// hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }

    public abstract Type m_6662_();

    public enum Type { MISS, BLOCK, ENTITY }
}
