// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (1.20.1, SRG names): the sounds the
// mod plays. Which game sound each constant is does not show in the callers, so the ids are plain
// invented names after their use. Some are held in Holders, as the callers expect.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private static final ResourceKey<Registry<SoundEvent>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "sound_event"));

    /** Crate opening. */
    public static final SoundEvent f_11725_ = of("crate_open");
    /** Ping. */
    public static final Holder<SoundEvent> f_12210_ = held("ping");
    /** Crate landing #2; client "incoming"/"landed" notice. */
    public static final Holder<SoundEvent> f_12211_ = held("notice");
    /** Default notification. */
    public static final Holder<SoundEvent> f_12216_ = held("notice_default");
    /** Courier bark. */
    public static final SoundEvent f_12617_ = of("courier_bark");
    /** Courier sound en route. */
    public static final SoundEvent f_12622_ = of("courier_ambient");
    /** Crate landing #1. */
    public static final SoundEvent f_12635_ = of("crate_land");

    private SoundEvents() {
    }

    private static SoundEvent of(String name) {
        return new SoundEvent(new ResourceLocation("minecraft", name));
    }

    private static Holder<SoundEvent> held(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return Holder.of(ResourceKey.m_135785_(REGISTRY, id), new SoundEvent(id));
    }
}
