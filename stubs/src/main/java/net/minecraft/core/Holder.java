// Stand-in for Minecraft's net.minecraft.core.Holder (1.20.1, SRG names): a value, with its
// registry key when it has one.
package net.minecraft.core;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** The held value. */
    T m_203334_();

    /** The value's registry key, if any. */
    Optional<ResourceKey<T>> m_203543_();

    /** A holder with a key (plain). */
    static <T> Holder<T> of(@Nullable ResourceKey<T> key, T value) {
        return new Holder<>() {
            @Override public T m_203334_() { return value; }
            @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
            @Override public String toString() { return "Holder[" + (key == null ? value : key) + "]"; }
        };
    }
}
