/*
 * Mod entry point. The constructor takes the mod event bus and, in order, registers items and
 * entities, config options, the network channel and server event handlers, then adds the route and
 * shop preset types. On the client side only, it hands the same bus to the client setup.
 */
package de.peldedor.commander;

import com.mojang.logging.LogUtils;

import de.peldedor.commander.client.ClientSetup;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.preset.RoutePresetType;
import de.peldedor.commander.preset.ShopPresetType;
import de.peldedor.commander.server.ServerEvents;
import de.peldedor.core.preset.PresetTypes;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(Commander.MOD_ID)
public class Commander {

    public static final String MOD_ID = "rkdcommander";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Commander() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModRegistry.register(modBus);
        Config.register();
        Net.register();
        ServerEvents.register(modBus);

        PresetTypes.register(RoutePresetType.INSTANCE);
        PresetTypes.register(ShopPresetType.INSTANCE);

        // The nested supplier keeps the client setup class from loading at all on a dedicated
        // server, where the client code it uses does not exist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSetup.init(modBus));
    }
}
