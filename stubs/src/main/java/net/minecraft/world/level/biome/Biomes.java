// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes (1.20.1): a few biome keys and
// their values (plain names), with the biome registry the stand-in levels use.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    /** Every known biome by id, in registration order. */
    public static final Map<ResourceLocation, Biome> BY_ID = new LinkedHashMap<>();
    public static final Registry<Biome> REGISTRY = Registry.of(BY_ID);

    public static final ResourceKey<Biome> PLAINS = register("plains", new Biome(0x91BD59, 0x77AB2F, 0x3F76E4));
    public static final ResourceKey<Biome> FOREST = register("forest", new Biome(0x79C05A, 0x59AE30, 0x3F76E4));
    public static final ResourceKey<Biome> DESERT = register("desert", new Biome(0xBFB755, 0xAEA42A, 0x3F76E4));
    public static final ResourceKey<Biome> OCEAN = register("ocean", new Biome(0x8EB971, 0x71A74D, 0x3F76E4));
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes", new Biome(0xBFB755, 0xAEA42A, 0x3F76E4));
    public static final ResourceKey<Biome> THE_END = register("the_end", new Biome(0x8EB971, 0x71A74D, 0x3F76E4));

    private Biomes() {
    }

    private static ResourceKey<Biome> register(String name, Biome biome) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        BY_ID.put(id, biome);
        return ResourceKey.m_135785_(Registries.f_256952_, id);
    }

    /** Holder of the biome with that key (plain). */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        Biome b = BY_ID.get(key.m_135782_());
        if (b == null) throw new IllegalArgumentException("unknown biome " + key);
        return Holder.of(key, b);
    }
}
