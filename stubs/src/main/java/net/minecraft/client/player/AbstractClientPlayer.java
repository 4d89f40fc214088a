// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer (1.20.1): a player as
// the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile, @Nullable Inventory shared) {
        super(level, profile, shared);
    }
}
