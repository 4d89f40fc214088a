// Replaces the maker's core library class de.peldedor.core.preset.PresetTypes (working replacement
// written from its callers): the registry of preset types; its first use also creates the library's
// own network channel (PresetNet) so server-side apply works.
package de.peldedor.core.preset;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public final class PresetTypes {

    private static final Map<ResourceLocation, PresetType> TYPES = new LinkedHashMap<>();

    static {
        PresetNet.init();
    }

    private PresetTypes() {}

    public static synchronized PresetType register(PresetType type) {
        if (type == null) throw new IllegalArgumentException("preset type is null");
        if (TYPES.containsKey(type.id())) {
            throw new IllegalStateException("duplicate preset type " + type.id());
        }
        TYPES.put(type.id(), type);
        return type;
    }

    @Nullable
    public static synchronized PresetType get(ResourceLocation id) {
        return id == null ? null : TYPES.get(id);
    }
}
