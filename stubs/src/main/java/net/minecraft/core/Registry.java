// Stand-in for Minecraft's net.minecraft.core.Registry (1.20.1, SRG names): values by id.
package net.minecraft.core;

import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** Value by id, null if absent. */
    @Nullable
    T m_7745_(ResourceLocation id);

    /** A registry reading a live map (plain). */
    static <T> Registry<T> of(Map<ResourceLocation, T> values) {
        return values::get;
    }
}
