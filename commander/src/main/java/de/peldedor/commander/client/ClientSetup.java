/*
 * Client-only setup, reached from the mod constructor on the client side. init registers the open
 * key, the entity renderers and a HUD overlay on the mod bus, and adds handlers to the game event
 * bus for ticks, world rendering and login or logout. hello sends the server whether Xaero
 * waypoints are wanted. It runs on login, and again when the commander view is opened before
 * permissions are known.
 */
package de.peldedor.commander.client;

import com.mojang.blaze3d.platform.InputConstants;

import de.peldedor.commander.Commander;
import de.peldedor.commander.Config;
import de.peldedor.commander.ModRegistry;
import de.peldedor.commander.client.hud.Hud;
import de.peldedor.commander.client.render.CourierDogRenderer;
import de.peldedor.commander.client.render.SupplyCrateRenderer;
import de.peldedor.commander.net.Net;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;

public final class ClientSetup {

    /**
     * The key binding the tick handler polls; it is registered during the key mapping event in
     * init.
     */
    public static final KeyMapping OPEN = new KeyMapping("key.rkdcommander.open",
            InputConstants.f_84822_.m_84873_(), "key.categories.rkdcommander");

    private ClientSetup() {}

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent e) -> e.register(OPEN));
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerEntityRenderer(ModRegistry.SUPPLY_CRATE.get(), SupplyCrateRenderer::new);
            e.registerEntityRenderer(ModRegistry.COURIER_DOG.get(), CourierDogRenderer::new);
        });
        modBus.addListener((RegisterGuiOverlaysEvent e) -> e.registerAboveAll("commander_hud", Hud::render));

        var bus = MinecraftForge.EVENT_BUS;
        // Opens the view on key press while in game with no other screen open.
        bus.addListener((TickEvent.ClientTickEvent e) -> {
            if (e.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // The loop takes every queued press of the key. Each press opens the view only if a
            // player exists and no other screen is open, so a second press in the same tick finds
            // the view already open.
            while (OPEN.m_90859_()) {
                if (mc.f_91074_ != null && mc.f_91080_ == null) ClientHooks.openCommander(null);
            }
        });
        bus.addListener((RenderLevelStageEvent e) -> Hud.renderLevel(e));
        // Login sends hello so the server can reply with permissions, and logout clears all client
        // state.
        bus.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> hello());
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientState.clear());

        // UI smoke test, loaded by reflection so the test class stays optional.
        if (Boolean.getBoolean("rkdcommander.uitest")) {
            try {
                Class.forName("de.peldedor.commander.gametest.UiSmokeTest").getMethod("init").invoke(null);
            } catch (ReflectiveOperationException ex) {
                // Rethrown unchecked so that a missing or broken test class fails setup loudly
                // when the test flag is set.
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Tells the server that this client has the mod and whether Xaero's Minimap waypoints are wanted.
     */
    public static void hello() {
        CompoundTag t = new CompoundTag();
        // Xaero counts as present if either of the two mod ids is loaded.
        boolean xaero = ModList.get().isLoaded("xaerominimap") || ModList.get().isLoaded("xaerominimapfair");
        // Reading the config can fail; then report no Xaero instead of skipping the hello.
        try {
            t.m_128379_("xaero", xaero && Config.XAERO.get());
        } catch (RuntimeException ex) {
            t.m_128379_("xaero", false);
        }
        // Sends only when there is a connection and the server has this mod's channel. A server
        // without the mod gets nothing, and only a debug line is logged.
        if (Minecraft.m_91087_().m_91403_() != null
                && Net.CHANNEL.isRemotePresent(Minecraft.m_91087_().m_91403_().m_104910_()))
            Net.toServer("hello", t);
        else
            Commander.LOGGER.debug("Server without [RKD] Commander");
    }
}
