// Stand-in for Minecraft's net.minecraft.network.chat.FormattedText (1.20.1): text that can be
// measured and drawn; here just its plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
