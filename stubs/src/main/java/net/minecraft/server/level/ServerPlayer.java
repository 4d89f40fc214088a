// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (1.20.1, SRG names): a player on
// the server. Plain members for the host: teleport (posting Forge's PlayerChangedDimensionEvent
// across levels), breaking and placing blocks as the player (posting BlockEvent.BreakEvent /
// EntityPlaceEvent), using the held item, closing the open menu.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    /** The connection handler; null for a player without a client. */
    public ServerGamePacketListenerImpl f_8906_;
    @Nullable private BlockPos respawnPos;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    /** Sends a system (chat) message; kept in receivedMessages. */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** Opens a container menu from the provider: it becomes f_36096_. */
    @Override
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        menu.setTitle(provider.displayName());
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    /** Respawn (bed) position, or null. */
    @Nullable
    public BlockPos m_8961_() { return respawnPos; }

    /** Respawn dimension. */
    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    @Override
    public int permissionLevel() { return f_8924_.profilePermissions(m_36316_()); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != inventoryMenu && !f_36096_.stillValid(this)) closeContainer();
    }

    /**
     * Moves the player (plain). Into another level: leaves the old one's players, joins the new
     * one's and posts PlayerChangedDimensionEvent.
     */
    public void teleportTo(ServerLevel target, double x, double y, double z) {
        ServerLevel from = m_284548_();
        m_7678_(x, y, z, m_146908_(), xRot());
        if (from != target) {
            closeContainer();
            boolean online = from.m_6907_().contains(this);
            if (online) from.removePlayer(this);
            setLevel(target);
            if (online) target.addPlayer(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
        }
    }

    @Override
    protected void respawn() {
        ServerLevel level = f_8924_.m_129880_(respawnDimension);
        if (level == null) level = f_8924_.m_129783_();
        BlockPos p = respawnPos;
        if (p == null) p = new BlockPos(0, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
        teleportTo(level, p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
    }

    /** Breaks a block as this player (BreakEvent first; cancelled = nothing happens). Plain. */
    public boolean breakBlock(BlockPos pos) {
        return m_284548_().breakBlockAs(pos, this);
    }

    /** Places a block as this player (EntityPlaceEvent after; cancelled = undone). Plain. */
    public boolean placeBlock(BlockPos pos, BlockState state) {
        return m_284548_().placeBlockAs(pos, state, this);
    }

    /** Uses the held item (its m_7203_ on the server side). Plain. */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        ItemStack s = m_21120_(hand);
        return s.m_41720_().m_7203_(m_9236_(), this, hand);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("SpawnX")) {
            respawnPos = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("SpawnDimension"));
            if (dim != null) respawnDimension = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, dim);
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        if (respawnPos != null) {
            tag.m_128405_("SpawnX", respawnPos.m_123341_());
            tag.m_128405_("SpawnY", respawnPos.m_123342_());
            tag.m_128405_("SpawnZ", respawnPos.m_123343_());
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        }
    }
}
