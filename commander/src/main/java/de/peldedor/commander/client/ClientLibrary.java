/*
 * Opens the shared preset library screen for route presets. The context holds two callbacks: one
 * builds a preset from the player's own markers and routes, and the other sends a chosen preset's
 * payload to the server to apply it.
 */
package de.peldedor.commander.client;

import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.Route;
import de.peldedor.commander.net.Net;
import de.peldedor.commander.preset.RoutePresetType;
import de.peldedor.core.client.preset.LibraryContext;
import de.peldedor.core.client.preset.PresetLibraryScreen;
import de.peldedor.core.preset.Preset;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ClientLibrary {

    private ClientLibrary() {}

    public static void openRoutes(Screen parent) {
        LibraryContext ctx = new LibraryContext();
        // Keeps only markers and routes owned by the local player. If there is no player, every
        // marker and route is kept. The default name gets both counts, for example 3 markers and 1
        // route.
        ctx.saveCurrent = () -> {
            // Only my own markers/routes.
            LocalPlayer self = Minecraft.m_91087_().f_91074_;
            List<Marker> ms = new ArrayList<>();
            List<Route> rs = new ArrayList<>();
            for (Marker m : ClientState.markers) if (self == null || m.owner.equals(self.m_20148_())) ms.add(m);
            for (Route r : ClientState.routes) if (self == null || r.owner.equals(self.m_20148_())) rs.add(r);
            Preset p = new Preset(RoutePresetType.ID);
            p.name = Component.m_237110_("preset.rkdcommander.route.default_name", ms.size(), rs.size())
                    .getString();
            p.payload = RoutePresetType.payload(ms, rs);
            p.icon = new ItemStack(Items.f_42676_);
            return p;
        };
        // Nothing changes locally here. The payload goes to the server as "markers.apply", and the
        // client's lists change only when the server answers with a "markers" message.
        ctx.applyLocal = p -> {
            CompoundTag t = new CompoundTag();
            t.m_128365_("payload", p.payload.m_6426_());
            Net.toServer("markers.apply", t);
        };
        // The route preset id selects which presets the library shows.
        PresetLibraryScreen.open(parent, RoutePresetType.ID, ctx);
    }
}
