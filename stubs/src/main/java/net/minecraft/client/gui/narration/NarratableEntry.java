// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry (1.20.1): an element
// the screen narrator can read. Narration is not modelled; this only marks the type.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
