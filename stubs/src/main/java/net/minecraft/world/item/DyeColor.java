// Stand-in for Minecraft's net.minecraft.world.item.DyeColor (1.20.1, SRG names): the 16 dye
// colours with their RGB colour as 0..1 floats (m_41068_). Colour values are plain choices.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D),
    LIME(0x80C71F), PINK(0xF38BAA), GRAY(0x474F52), LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C),
    PURPLE(0x8932B8), BLUE(0x3C44AA), BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21);

    private final float[] components;

    DyeColor(int rgb) {
        this.components = new float[] {((rgb >> 16) & 255) / 255F, ((rgb >> 8) & 255) / 255F, (rgb & 255) / 255F};
    }

    /** RGB as three 0..1 floats (a copy). */
    public float[] m_41068_() { return components.clone(); }

    /** Dye by ordinal, WHITE when out of range (plain). */
    public static DyeColor byId(int id) {
        DyeColor[] v = values();
        return id >= 0 && id < v.length ? v[id] : WHITE;
    }
}
