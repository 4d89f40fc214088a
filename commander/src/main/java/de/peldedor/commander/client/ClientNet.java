/*
 * Applies messages from the server on the client. handle dispatches a tagged message by its kind
 * string to built-in handling that updates ClientState, plays sounds or closes the view. After
 * that, it calls at most one extra listener registered for that kind. Marker data arrives as bytes
 * and is decoded fully before any state is replaced. Section and trail messages have their own
 * entry points that update the remote world copy and the trail state.
 */
package de.peldedor.commander.client;

import de.peldedor.commander.Config;
import de.peldedor.commander.client.screen.CommanderScreen;
import de.peldedor.commander.marker.Marker;
import de.peldedor.commander.marker.Route;
import de.peldedor.commander.net.SectionsMsg;
import de.peldedor.commander.net.TrailMsg;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Incoming server messages land here and are applied to {@link ClientState}, the caches and the view.
 */
public final class ClientNet {

    /**
     * At most one listener per kind; listen replaces the earlier one.
     */
    private static final Map<String, Consumer<CompoundTag>> LISTENERS = new HashMap<>();

    private ClientNet() {}

    /** Registers the listener for a kind, replacing any previous one; it runs after the built-in handling. */
    public static void listen(String kind, Consumer<CompoundTag> listener) {
        LISTENERS.put(kind, listener);
    }

    public static void unlisten(String kind) {
        LISTENERS.remove(kind);
    }

    /**
     * Built-in handling always runs first, and the listener for the kind runs after it. Kinds the
     * switch does not know reach only their listener.
     */
    public static void handle(String kind, CompoundTag t) {
        Minecraft mc = Minecraft.m_91087_();
        switch (kind) {
            case "perms" -> {
                ClientState.perms = t;
                // A permissions update that denies the view closes an open commander view,
                // following up the open-anyway path in the commander hooks.
                if (!t.m_128471_("view") && mc.f_91080_ instanceof CommanderScreen cs) cs.m_7379_();
            }
            case "party" -> ClientState.party(t);
            case "markers" -> markers(t.m_128463_("data"));
            case "ping" -> {
                if (Config.SOUNDS.get())
                    mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12210_.m_203334_(), 1.5F, 0.6F));
            }
            // Replaces the mob list completely and records which dimension it belongs to.
            case "mobs" -> {
                ClientState.mobs.clear();
                ClientState.mobsDim = t.m_128461_("dim");
                for (Tag mt : t.m_128437_("mobs", 10)) {
                    CompoundTag m = (CompoundTag) mt;
                    ClientState.mobs.add(new ClientState.Mob(m.m_128461_("type"),
                            m.m_128457_("x"), m.m_128457_("y"), m.m_128457_("z")));
                }
            }
            case "delivery" -> ClientState.delivery(t);
            case "toast" -> {
                List<Component> lines = new ArrayList<>();
                for (Tag lt : t.m_128437_("lines", 8)) {
                    Component c = Component.Serializer.m_130701_(lt.m_7916_());
                    if (c != null) lines.add(c);
                }
                ClientState.status(lines, t.m_128471_("ok"));
                // The status is stored in every case, but it is shown on the player's screen only
                // when the commander view is not open, there is at least one line and a player
                // exists.
                if (!(mc.f_91080_ instanceof CommanderScreen)
                        && !lines.isEmpty() && mc.f_91074_ != null)
                    mc.f_91074_.m_5661_(ClientState.status, true);
            }
            case "sound" -> {
                if (Config.SOUNDS.get()) {
                    // Names other than "incoming" and "landed" fall through to one common default
                    // sound.
                    switch (t.m_128461_("name")) {
                        case "incoming" -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12211_.m_203334_(), 1.2F, 0.7F));
                        case "landed" -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12211_.m_203334_(), 1.6F, 0.8F));
                        default -> mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_12216_.m_203334_(), 1.4F, 0.5F));
                    }
                }
            }
            case "view.denied" -> {
                if (mc.f_91080_ instanceof CommanderScreen cs) cs.m_7379_();
                if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237115_("screen.rkdcommander.denied"), true);
            }
            default -> {}
        }
        Consumer<CompoundTag> l = LISTENERS.get(kind);
        if (l != null) l.accept(t);
    }

    /**
     * Reads a count followed by that many markers, then a count followed by that many routes. The
     * client lists are replaced only after the whole buffer decodes, so a bad packet leaves the
     * markers and routes it already had.
     */
    private static void markers(byte[] data) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        List<Marker> ms = new ArrayList<>();
        List<Route> rs = new ArrayList<>();
        try {
            int n = buf.m_130242_();
            for (int i = 0; i < n; i++) ms.add(Marker.read(buf));
            int nr = buf.m_130242_();
            for (int i = 0; i < nr; i++) rs.add(Route.read(buf));
        } catch (RuntimeException e) {
            return; // garbled packet, keep the old state
        }
        ClientState.markers.clear();
        ClientState.markers.addAll(ms);
        ClientState.routes.clear();
        ClientState.routes.addAll(rs);
    }

    public static void sections(SectionsMsg msg) {
        RemoteWorld w = RemoteWorld.get();
        // The stored world is reset when the message asks for it or when the dimension changes, so
        // sections from two dimensions never mix.
        if (msg.reset || !msg.dim.equals(w.dim())) w.reset(msg.dim);
        for (SectionsMsg.Entry e : msg.entries) w.put(e.key(), e.section());
    }

    public static void trail(TrailMsg msg) {
        ClientState.trail(msg);
    }
}
