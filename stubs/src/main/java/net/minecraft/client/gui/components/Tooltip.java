// Stand-in for Minecraft's net.minecraft.client.gui.components.Tooltip (1.20.1, SRG names): the
// text shown while the mouse is over a widget.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** A tooltip showing the text. */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    /** The lines drawn (one per tooltip here). */
    public List<Component> lines() {
        return List.of(message);
    }
}
