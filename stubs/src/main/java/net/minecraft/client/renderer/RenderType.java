// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType (1.20.1, SRG names): a named
// render layer; the factories return one shared instance each (compared with ==). Setting a layer
// up selects its shader in RenderSystem; nothing else happens.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

public class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT_MIPPED = new RenderType("cutout_mipped");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LINES = new RenderType("lines");
    private static final RenderType DEBUG_QUADS = new RenderType("debug_quads");

    private final String name;
    private final ShaderInstance shader;

    protected RenderType(String name) {
        this.name = name;
        this.shader = new ShaderInstance("rendertype_" + name);
    }

    /** Block layer 1 (opaque blocks). */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** Block layer 2. */
    public static RenderType m_110457_() {
        return CUTOUT_MIPPED;
    }

    /** Block layer 3. */
    public static RenderType m_110463_() {
        return CUTOUT;
    }

    /** Block layer 4 (see-through blocks and fluids). */
    public static RenderType m_110466_() {
        return TRANSLUCENT;
    }

    /** Lines with normals. */
    public static RenderType m_110504_() {
        return LINES;
    }

    /** Position-colour quads. */
    public static RenderType m_269166_() {
        return DEBUG_QUADS;
    }

    /** Sets up the layer's state (selects its shader). */
    public void m_110185_() {
        RenderSystem.setShader(() -> shader);
    }

    /** Clears the layer's state. */
    public void m_110188_() {}

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
