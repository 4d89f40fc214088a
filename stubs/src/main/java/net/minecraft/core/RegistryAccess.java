// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (1.20.1, SRG names): registries by
// their registry key.
package net.minecraft.core;

import java.util.Map;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The registry with that key; throws IllegalStateException when missing. */
    <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key);

    /** Access over a live map of registries (plain). */
    @SuppressWarnings("unchecked")
    static RegistryAccess of(Map<ResourceKey<?>, Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<?> r = registries.get(key);
                if (r == null) throw new IllegalStateException("missing registry " + key);
                return (Registry<T>) r;
            }
        };
    }
}
