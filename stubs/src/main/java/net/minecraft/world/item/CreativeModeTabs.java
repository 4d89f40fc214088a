// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs (1.20.1, SRG names): creative
// tab keys. f_256869_ is the tab the mod adds its tablet to (invented: "tools_and_utilities").
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    /** Registry key of creative tabs (plain). */
    public static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "creative_mode_tab"));

    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> FOOD_AND_DRINKS = key("food_and_drinks");

    private CreativeModeTabs() {
    }

    /** Every tab key, in display order (plain; the host fills each through the Forge event). */
    public static List<ResourceKey<CreativeModeTab>> all() {
        return List.of(BUILDING_BLOCKS, f_256869_, COMBAT, FOOD_AND_DRINKS);
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
