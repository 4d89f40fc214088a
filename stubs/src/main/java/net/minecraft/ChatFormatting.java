// Stand-in for Minecraft's net.minecraft.ChatFormatting (1.20.1): text formattings; only the one
// the mod uses, a colour (0xRRGGBB).
package net.minecraft;

import javax.annotation.Nullable;

public enum ChatFormatting {
    AQUA("aqua", 0x55FFFF);

    private final String name;
    @Nullable private final Integer color;

    ChatFormatting(String name, @Nullable Integer color) {
        this.name = name;
        this.color = color;
    }

    /** Lower-case name, as in JSON text (plain). */
    public String getName() { return name; }

    /** 0xRRGGBB for a colour, null for a style formatting (plain). */
    @Nullable public Integer getColor() { return color; }

    public boolean isColor() { return color != null; }

    /** By JSON name, null if unknown (plain). */
    @Nullable
    public static ChatFormatting getByName(String name) {
        for (ChatFormatting f : values()) if (f.name.equalsIgnoreCase(name)) return f;
        return null;
    }
}
