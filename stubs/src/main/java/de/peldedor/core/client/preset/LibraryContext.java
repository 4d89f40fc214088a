// Replaces the maker's core library class de.peldedor.core.client.preset.LibraryContext (working
// replacement written from its callers): what the preset library may do with the caller's state.
package de.peldedor.core.client.preset;

import java.util.function.Consumer;
import java.util.function.Supplier;

import de.peldedor.core.preset.Preset;

public class LibraryContext {

    /** Builds a preset from the caller's current state ("save current"); null hides the button. */
    public Supplier<Preset> saveCurrent;
    /** Loads a (copied) preset into the caller ("load"); null hides the button. */
    public Consumer<Preset> applyLocal;

    public LibraryContext() {}
}
