/*
 * A box entity that descends at a fixed speed, lands, and then serves as a 27-slot chest for one
 * named recipient. create fills the storage, drops overflow as item entities and sets the lock
 * length from the rules. On the server, the tick moves the crate down until a landing condition
 * holds. land then sets the synced flag, records landedAt and calls Supplies.crateLanded at most
 * once. Interaction checks canOpen before opening a chest menu on the storage. After landing the
 * server polls for emptiness, and vanish tells Supplies before removing the entity. Only the
 * landed flag and colour are synced; everything else lives in the save data.
 */
package de.peldedor.commander.supply;

import de.peldedor.commander.ModRegistry;
import de.peldedor.commander.rules.RulesStore;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A supply crate: descends slowly until it lands, then acts as a 27-slot chest.
 * Players other than the recipient are locked out for a configured time after
 * landing; the crate vanishes once it has been emptied.
 */
public class SupplyCrate extends Entity {

    /**
     * Synced so clients pick the right particle branch and collision state.
     */
    private static final EntityDataAccessor<Boolean> LANDED =
            SynchedEntityData.m_135353_(SupplyCrate.class, EntityDataSerializers.f_135035_);
    /**
     * Packed RGB colour for the client's rendering, set in create.
     */
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(SupplyCrate.class, EntityDataSerializers.f_135028_);

    /** Crate storage; usable only while the crate exists and the player is close by. */
    private final class Bag extends SimpleContainer {
        Bag() {
            super(27);
        }

        @Override
        public boolean m_6542_(Player player) {
            // 64.0 is a squared distance, i.e. within 8 blocks.
            return SupplyCrate.this.m_6084_() && player.m_20280_(SupplyCrate.this) < 64.0;
        }
    }

    private final Bag items = new Bag();

    @Nullable
    private UUID recipient;
    private String recipientName = "";
    private String senderName = "";
    /**
     * -1 until land sets it; the lock is measured from this game time.
     */
    private long landedAt = -1;
    /**
     * Lock length in ticks for players other than the recipient.
     */
    private int lockTicks;
    private int deliveryId;
    /**
     * Saved so a crate reloaded after landing is not announced again.
     */
    private boolean announced;
    /**
     * Ticks since this instance was constructed; not saved, so it restarts after loading.
     */
    private int age;

    public SupplyCrate(EntityType<? extends SupplyCrate> type, Level level) {
        super(type, level);
        this.f_19850_ = true;
    }

    public static SupplyCrate create(ServerLevel level, double x, double y, double z,
                                     List<ItemStack> stacks, UUID recipient, String recipientName,
                                     String senderName, int color, int deliveryId) {
        SupplyCrate c = new SupplyCrate(ModRegistry.SUPPLY_CRATE.get(), level);
        c.m_6034_(x, y, z);
        for (ItemStack s : stacks) {
            // Whatever does not fit in the 27 slots is spawned as an item entity at the crate's
            // position.
            ItemStack rest = c.items.m_19173_(s.m_41777_());
            if (!rest.m_41619_()) level.m_7967_(new ItemEntity(level, x, y, z, rest));
        }
        c.recipient = recipient;
        c.recipientName = recipientName;
        c.senderName = senderName;
        // Seconds to ticks, e.g. 30 s gives 600.
        c.lockTicks = RulesStore.get().supply.lockSeconds * 20;
        c.deliveryId = deliveryId;
        c.f_19804_.m_135381_(COLOR, color);
        return c;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LANDED, false);
        this.f_19804_.m_135372_(COLOR, 0xFF9F43 /* default orange */);
    }

    public boolean landed() {
        return this.f_19804_.m_135370_(LANDED);
    }

    public int color() {
        return this.f_19804_.m_135370_(COLOR);
    }

    public int deliveryId() {
        return deliveryId;
    }

    @Nullable
    public UUID recipient() {
        return recipient;
    }

    public SimpleContainer items() {
        return items;
    }

    public int itemCount() {
        int n = 0;
        for (int i = 0; i < items.m_6643_(); i++) n += items.m_8020_(i).m_41613_();
        return n;
    }

    /** True if this player may open the crate right now. */
    public boolean canOpen(Player player) {
        if (!landed()) return false;
        // A crate without a recipient is open to everyone.
        if (recipient == null || recipient.equals(player.m_20148_())) return true;
        // other players stay locked out until lockTicks have passed since landing
        return m_9236_().m_46467_() >= landedAt + lockTicks;
    }

    public int lockSecondsLeft() {
        // Ceiling division by 20: 21 ticks left gives 2, 20 gives 1, and an expired lock clamps to
        // 0.
        return (int) Math.max(0, (landedAt + lockTicks - m_9236_().m_46467_() + 19) / 20);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;
        if (!landed()) {
            // Velocity is reset every tick, so the fall speed is constant and slower in water.
            double speed = m_20069_() ? -0.05 : -0.14;
            m_20334_(0, speed, 0);
            m_6478_(MoverType.SELF, m_20184_());
            // Clients only draw particles; only the server decides landing.
            if (m_9236_().f_46443_) {
                if (age % 3 == 0) {
                    m_9236_().m_7106_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 2.6, m_20189_(),
                            0, 0.02, 0);
                }
                if (age % 2 == 0) {
                    // trail around the falling crate
                    m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_() + (f_19796_.m_188500_() - 0.5),
                            m_20186_() + 0.5, m_20189_() + (f_19796_.m_188500_() - 0.5), 0, 0.01, 0);
                }
            } else if (m_20096_() || this.f_201939_ || age > 20 * 60) {
                land();
            }
        } else {
            // Zeroing the velocity keeps a landed crate in place.
            m_20256_(Vec3.f_82478_);
            if (m_9236_().f_46443_) {
                // The marker shows during the first 100 of every 200 ticks of game time, i.e. 5 s
                // on and 5 s off.
                if (age % 4 == 0 && m_9236_().m_46467_() % 200 < 100) {
                    // pulsing marker above the landed crate
                    m_9236_().m_7106_(ParticleTypes.f_123778_, m_20185_(), m_20186_() + 1.1, m_20189_(),
                            0, 0.05, 0);
                }
            } else if (age % 10 == 0 && items.m_7983_()) {
                // Emptiness is checked every 10 ticks, so the crate can remain up to half a second
                // after the last item is taken.
                vanish();
            }
        }
    }

    private void land() {
        this.f_19804_.m_135381_(LANDED, true);
        // Starts the lock clock that canOpen and lockSecondsLeft measure from.
        landedAt = m_9236_().m_46467_();
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12635_,
                SoundSource.NEUTRAL, 1f, 0.8f);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12211_.m_203334_(), SoundSource.NEUTRAL, 1f, 1.2f);
        // The sounds play on both sides, but particles and the announcement happen only on the
        // server.
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                    12, 0.4, 0.2, 0.4, 0.02);
            if (!announced) {
                announced = true;
                Supplies.crateLanded(sl, this);
            }
        }
    }

    private void vanish() {
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.5, m_20189_(),
                    10, 0.3, 0.3, 0.3, 0.02);
            // Supplies is told while the entity still exists; removal follows on both sides.
            Supplies.crateGone(sl, this);
        }
        m_146870_();
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Passes while falling so the interaction is not consumed.
        if (!landed()) return InteractionResult.PASS;
        if (!canOpen(player)) {
            player.m_5661_(Component.m_237110_("supply.rkdcommander.crate.locked",
                    recipientName, lockSecondsLeft()), true);
            return InteractionResult.CONSUME;
        }
        if (player instanceof ServerPlayer sp) {
            // The menu works directly on the crate's storage, so taken items leave the crate. The
            // menu stays usable only while the Bag's alive-and-within-8-blocks check holds.
            sp.m_5893_(new SimpleMenuProvider(
                    (id, inv, p) -> ChestMenu.m_39237_(id, inv, items),
                    Component.m_237110_("entity.rkdcommander.supply_crate.from", senderName)));
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11725_,
                    SoundSource.NEUTRAL, 0.8f, 1f);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false; // indestructible: crates leave via their own vanish()
    }

    @Override
    public boolean m_6087_() {
        // Pickable while alive, so players can target it to interact.
        return m_6084_();
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return landed(); // collidable once landed
    }

    @Override
    public boolean m_6783_(double d) {
        // Renders up to 128 blocks away (compared squared).
        return d < 128 * 128;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Storage is cleared first so the saved slots replace it rather than merge into it. Slot
        // bytes are masked back to 0 to 255 and out-of-range slots are skipped.
        items.m_6211_();
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            int slot = t.m_128445_("Slot") & 255;
            if (slot < items.m_6643_()) items.m_6836_(slot, ItemStack.m_41712_(t));
        }
        recipient = tag.m_128403_("Recipient") ? tag.m_128342_("Recipient") : null;
        recipientName = tag.m_128461_("RecipientName");
        senderName = tag.m_128461_("SenderName");
        landedAt = tag.m_128454_("LandedAt");
        lockTicks = tag.m_128451_("LockTicks");
        deliveryId = tag.m_128451_("Delivery");
        announced = tag.m_128471_("Announced");
        // Restoring landedAt as an absolute game time lets the lock continue where it stopped.
        this.f_19804_.m_135381_(LANDED, tag.m_128471_("Landed"));
        this.f_19804_.m_135381_(COLOR, tag.m_128451_("Color"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.m_6643_(); i++) {
            ItemStack s = items.m_8020_(i);
            if (!s.m_41619_()) {
                CompoundTag t = new CompoundTag();
                t.m_128344_("Slot", (byte) i);
                s.m_41739_(t);
                list.add(t);
            }
        }
        tag.m_128365_("Items", list);
        if (recipient != null) tag.m_128362_("Recipient", recipient);
        tag.m_128359_("RecipientName", recipientName);
        tag.m_128359_("SenderName", senderName);
        tag.m_128356_("LandedAt", landedAt);
        tag.m_128405_("LockTicks", lockTicks);
        tag.m_128405_("Delivery", deliveryId);
        tag.m_128379_("Announced", announced);
        // Landed and colour are read from the synced data, so the saved values match what clients
        // were shown.
        tag.m_128379_("Landed", landed());
        tag.m_128405_("Color", color());
    }
}
