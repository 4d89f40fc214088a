// Part of the replacement of the maker's core library (de.peldedor.core): the library's own network
// channel. The client asks the server to apply a preset (type id, name, payload, icon); the server
// looks the type up, runs validate, then apply on the server thread, and replies with the result.
package de.peldedor.core.preset;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PresetNet {

    private static final Logger LOGGER = LoggerFactory.getLogger("peldedor_core/presets");
    public static final String PROTOCOL = "1";
    public static final ResourceLocation CHANNEL_ID = new ResourceLocation("peldedor_core", "presets");
    private static SimpleChannel channel;

    private PresetNet() {}

    /** Creates and fills the channel once (reached from PresetTypes' static init). */
    static synchronized void init() {
        if (channel != null) return;
        channel = NetworkRegistry.newSimpleChannel(CHANNEL_ID, () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
        channel.registerMessage(0, ApplyRequest.class, ApplyRequest::encode, ApplyRequest::decode, PresetNet::onRequest);
        channel.registerMessage(1, ApplyReply.class, ApplyReply::encode, ApplyReply::decode, PresetNet::onReply);
    }

    public static SimpleChannel channel() {
        init();
        return channel;
    }

    /** Client side: asks the server to apply the preset. */
    public static void requestApply(Preset p) {
        channel().sendToServer(new ApplyRequest(p.type, p.name == null ? "" : p.name, p.payload, p.icon));
    }

    /**
     * Server side, on the server thread: looks the type up, validates, and applies only when
     * validate reported nothing. Never throws.
     */
    public static PresetResult applyOnServer(ServerPlayer player, Preset preset) {
        PresetType type = PresetTypes.get(preset.type);
        if (type == null) {
            return PresetResult.fail(List.of(Component.m_237113_("Unknown preset type " + preset.type)));
        }
        if (!type.canApply()) {
            return PresetResult.fail(List.of(Component.m_237113_("Presets of type " + preset.type + " cannot be applied.")));
        }
        try {
            List<Component> problems = type.validate(player, preset);
            if (problems != null && !problems.isEmpty()) return PresetResult.fail(problems);
            PresetResult r = type.apply(player, preset, new CompoundTag());
            return r == null ? new PresetResult(true, List.of()) : r;
        } catch (RuntimeException e) {
            LOGGER.warn("Applying preset {} for {} failed", preset, player, e);
            return PresetResult.fail(List.of(Component.m_237113_("Applying the preset failed: " + e.getMessage())));
        }
    }

    private static void onRequest(ApplyRequest msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isServer()) {
            ServerPlayer player = c.getSender();
            c.enqueueWork(() -> {
                if (player == null) return;
                PresetResult r = applyOnServer(player, msg.toPreset());
                reply(player, new ApplyReply(msg.type(), msg.name(), r.ok(), r.lines()));
            });
        }
        c.setPacketHandled(true);
    }

    private static void reply(ServerPlayer player, ApplyReply reply) {
        if (player instanceof FakePlayer || player.f_8906_ == null) {
            // Nobody to send the packet to: tell the player directly.
            for (Component line : reply.lines()) player.m_213846_(line);
            return;
        }
        channel().send(PacketDistributor.PLAYER.with(() -> player), reply);
    }

    private static void onReply(ApplyReply msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (!c.getDirection().getReceptionSide().isServer()) {
            c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> de.peldedor.core.client.preset.PresetLibraryScreen.onApplyResult(
                            msg.type(), msg.name(), new PresetResult(msg.ok(), msg.lines()))));
        }
        c.setPacketHandled(true);
    }

    /** Client to server: apply this preset. */
    public record ApplyRequest(ResourceLocation type, String name, CompoundTag payload, net.minecraft.world.item.ItemStack icon) {
        void encode(FriendlyByteBuf buf) {
            buf.m_130070_(type.toString());
            buf.m_130070_(name);
            buf.m_130079_(payload);
            buf.m_130079_(icon == null || icon.m_41619_() ? null : icon.m_41739_(new CompoundTag()));
        }

        static ApplyRequest decode(FriendlyByteBuf buf) {
            ResourceLocation type = new ResourceLocation(buf.m_130277_());
            String name = buf.m_130277_();
            CompoundTag payload = buf.m_130260_();
            CompoundTag icon = buf.m_130260_();
            return new ApplyRequest(type, name, payload == null ? new CompoundTag() : payload,
                    icon == null ? net.minecraft.world.item.ItemStack.f_41583_ : Preset.iconOf(icon));
        }

        Preset toPreset() {
            Preset p = new Preset(type);
            p.name = name;
            p.payload = payload;
            p.icon = icon;
            return p;
        }
    }

    /** Server to client: the result of an apply request. */
    public record ApplyReply(ResourceLocation type, String name, boolean ok, List<Component> lines) {
        void encode(FriendlyByteBuf buf) {
            buf.m_130070_(type.toString());
            buf.m_130070_(name);
            buf.writeBoolean(ok);
            buf.m_130130_(lines.size());
            for (Component c : lines) buf.m_130070_(Component.Serializer.m_130703_(c));
        }

        static ApplyReply decode(FriendlyByteBuf buf) {
            ResourceLocation type = new ResourceLocation(buf.m_130277_());
            String name = buf.m_130277_();
            boolean ok = buf.readBoolean();
            int n = buf.m_130242_();
            List<Component> lines = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                Component c = Component.Serializer.m_130701_(buf.m_130277_());
                lines.add(c == null ? Component.m_237119_() : c);
            }
            return new ApplyReply(type, name, ok, lines);
        }
    }
}
