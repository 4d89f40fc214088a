// Stand-in for Forge's net.minecraftforge.fml.ModList: which mods are loaded (filled by ModLoader).
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** mod id -> the mod's constructed entry object (null for a mod without an @Mod class). */
    private final Map<String, Object> mods = new LinkedHashMap<>();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** Plain: records a loaded mod (ModLoader; a test may also mark a mod as present). */
    public void addMod(String modId, @Nullable Object modObject) {
        if (mods.containsKey(modId)) throw new IllegalStateException("Mod " + modId + " already loaded");
        mods.put(modId, modObject);
    }
}
