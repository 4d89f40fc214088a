// Stand-in for Minecraft's net.minecraft.client.gui.screens.ChatScreen (1.20.1): the chat input
// screen (the HUD stays visible under it). Only its type matters to the mod.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
