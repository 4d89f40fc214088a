package de.peldedor.commander.client;

import de.peldedor.commander.client.screen.CommanderScreen;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientHooks {

    private ClientHooks() {}

    /** Opens the commander view; {@code follow} is passed on to the screen. */
    public static void openCommander(@Nullable UUID follow) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player there is no world to view, so nothing opens.
        if (mc.f_91074_ == null) return;

        // Permissions not known yet: ask the server and open anyway; the view is closed again
        // if the answer denies it.
        if (!ClientState.perms.m_128441_("view")) ClientSetup.hello();
        else if (!ClientState.perm("view")) {
            mc.f_91074_.m_5661_(Component.m_237115_("screen.rkdcommander.denied"), true);
            return;
        }
        // Reached both when view is allowed and when permissions are still unknown.
        mc.m_91152_(new CommanderScreen(follow));
    }
}
