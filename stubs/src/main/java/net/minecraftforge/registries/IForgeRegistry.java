// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry: a registry of values by id,
// iterated in registration order. register is a plain stand-in member.
package net.minecraftforge.registries;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** Plain: adds a value under an id; an id or value may be registered only once. */
    void register(ResourceLocation id, V value);

    boolean containsKey(ResourceLocation id);

    /** The value's id, or null if it was never registered. */
    @Nullable
    ResourceLocation getKey(V value);

    /** The value under an id; for an unknown id the registry's default value (or null without one). */
    @Nullable
    V getValue(ResourceLocation id);
}
