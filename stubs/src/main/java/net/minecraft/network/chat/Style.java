// Stand-in for Minecraft's net.minecraft.network.chat.Style (1.20.1, SRG names): immutable text
// style: colour (0xRRGGBB) and the bold/italic/underlined/strikethrough/obfuscated flags; null
// means "inherit".
package net.minecraft.network.chat;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

/**
 * Keeps colour as a plain Integer. Minecraft's Style uses TextColor and also carries click and
 * hover events, insertion and font.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    @Nullable private final Integer color;
    @Nullable private final Boolean bold, italic, underlined, strikethrough, obfuscated;

    private Style(@Nullable Integer color, @Nullable Boolean bold, @Nullable Boolean italic,
                  @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    /** Same style with an RGB colour. */
    public Style m_178520_(int rgb) {
        return withColor(rgb & 0xFFFFFF);
    }

    // ---- plain members ----
    @Nullable public Integer getColor() { return color; }
    @Nullable public Boolean bold() { return bold; }
    @Nullable public Boolean italic() { return italic; }
    @Nullable public Boolean underlined() { return underlined; }
    @Nullable public Boolean strikethrough() { return strikethrough; }
    @Nullable public Boolean obfuscated() { return obfuscated; }

    public Style withColor(@Nullable Integer rgb) { return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withBold(@Nullable Boolean v) { return new Style(color, v, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(@Nullable Boolean v) { return new Style(color, bold, v, underlined, strikethrough, obfuscated); }
    public Style withUnderlined(@Nullable Boolean v) { return new Style(color, bold, italic, v, strikethrough, obfuscated); }
    public Style withStrikethrough(@Nullable Boolean v) { return new Style(color, bold, italic, underlined, v, obfuscated); }
    public Style withObfuscated(@Nullable Boolean v) { return new Style(color, bold, italic, underlined, strikethrough, v); }

    /** Applies a formatting (colours set the colour). */
    public Style applyFormat(ChatFormatting f) {
        // Non-colour formats return this style unchanged in this stub. Minecraft sets the matching
        // flag, and RESET gives the empty style.
        return f.isColor() ? withColor(f.getColor()) : this;
    }

    public boolean isEmpty() { return equals(EMPTY); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold)
                && Objects.equals(s.italic, italic) && Objects.equals(s.underlined, underlined)
                && Objects.equals(s.strikethrough, strikethrough) && Objects.equals(s.obfuscated, obfuscated);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated); }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? null : String.format("#%06X", color)) + ", bold=" + bold + ", italic=" + italic
                + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
