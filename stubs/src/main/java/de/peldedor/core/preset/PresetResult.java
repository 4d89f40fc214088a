// Replaces the maker's core library class de.peldedor.core.preset.PresetResult (working replacement
// written from its callers): the outcome of applying a preset on the server, shown to the user.
package de.peldedor.core.preset;

import java.util.List;

import net.minecraft.network.chat.Component;

public record PresetResult(boolean ok, List<Component> lines) {

    public PresetResult {
        lines = lines == null ? List.of() : List.copyOf(lines);
    }

    public static PresetResult ok(Component... lines) {
        return new PresetResult(true, lines == null ? List.of() : List.of(lines));
    }

    public static PresetResult fail(List<Component> lines) {
        return new PresetResult(false, lines);
    }
}
