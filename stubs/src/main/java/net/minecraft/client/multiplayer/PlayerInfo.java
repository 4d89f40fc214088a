// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo (1.20.1, SRG names): a
// player in the client's tab list.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile m_105312_() { return profile; }

    /** Skin texture (every player has the same default skin here). */
    public ResourceLocation m_105337_() {
        return new ResourceLocation("minecraft", "textures/entity/player/wide/default.png");
    }
}
