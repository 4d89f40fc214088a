// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: the plain in-memory
// IForgeRegistry behind ForgeRegistries. Optional default key: getValue of an unknown id returns
// the value under that key once it is registered (as defaulted registries do: air, pig).
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name, @Nullable ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    /**
     * This registry has no lock state, so it accepts register at any time, unlike Forge, which
     * refuses objects added too late to a locked registry.
     */
    @Override
    public void register(ResourceLocation id, V value) {
        if (id == null || value == null) throw new NullPointerException("registry " + name + ": null id or value");
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in registry " + name);
        if (byValue.containsKey(value))
            throw new IllegalStateException("Value registered twice in " + name + ": " + id + " and " + byValue.get(value));
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return byValue.get(value);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation id) {
        V v = byId.get(id);
        if (v == null && defaultKey != null) v = byId.get(defaultKey);
        return v;
    }

    @Override
    public Iterator<V> iterator() {
        return Collections.unmodifiableCollection(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + name + "]";
    }
}
