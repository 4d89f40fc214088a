// Stand-in for Minecraft's net.minecraft.client.resources.DefaultPlayerSkin (1.20.1, SRG names):
// the skin a player without a custom one gets, one of two picked from the UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final ResourceLocation WIDE = new ResourceLocation("minecraft", "textures/entity/player/wide.png");
    private static final ResourceLocation SLIM = new ResourceLocation("minecraft", "textures/entity/player/slim.png");

    private DefaultPlayerSkin() {}

    public static ResourceLocation m_118627_(UUID id) {
        return (id.hashCode() & 1) == 0 ? WIDE : SLIM;
    }
}
