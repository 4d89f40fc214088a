// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (1.20.1): the client's own
// player. It mirrors a server player: the inventory is shared, and syncFromServer (plain, called
// each client tick) copies position, rotation, motion, health, food, experience, game mode and tick
// count, as the real packets would. Messages shown on the client are kept in its own
// receivedMessages.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    private final ServerPlayer mirrored;

    public LocalPlayer(ClientLevel level, ServerPlayer mirrored) {
        super(level, mirrored.m_36316_(), mirrored.m_150109_());
        this.mirrored = mirrored;
        setId(mirrored.m_19879_());
        syncFromServer();
    }

    /** Copies the server player's state (plain). */
    public void syncFromServer() {
        m_7678_(mirrored.m_20185_(), mirrored.m_20186_(), mirrored.m_20189_(), mirrored.m_146908_(), mirrored.xRot());
        m_20256_(mirrored.m_20184_());
        m_6853_(mirrored.m_20096_());
        setHealth(mirrored.m_21223_());
        m_36324_().setFoodLevel(mirrored.m_36324_().m_38702_());
        m_36324_().setSaturation(mirrored.m_36324_().saturation());
        f_36078_ = mirrored.f_36078_;
        experienceProgress = mirrored.experienceProgress;
        gameMode = mirrored.gameMode();
        f_19797_ = mirrored.f_19797_;
        m_150109_().selected = mirrored.m_150109_().selected;
    }

    /** Uses the held item on the client side (its m_7203_ with the client level; plain). */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        return m_21120_(hand).m_41720_().m_7203_(m_9236_(), this, hand);
    }

    @Override
    public int permissionLevel() {
        return mirrored.permissionLevel();
    }
}
