/*
 * A wolf that carries a bag of item stacks to one player and then removes itself, driven entirely
 * on the server. create fills the bag, sets an absolute deadline from the configured timeout and
 * syncs the delivery id to clients. Each server tick then does one of three things: runs the
 * leaving countdown, chases the recipient, or waits beside them. deliver empties the bag into the
 * player, tells Supplies and switches to leaving. It is reached through auto-insert, a ten-second
 * wait, or the recipient's own interaction. Deadline, lack of progress or the water check instead
 * hand the dog to Supplies.courierFailed.
 */
package de.peldedor.commander.supply;

import de.peldedor.commander.ModRegistry;
import de.peldedor.commander.rules.RulesStore;
import de.peldedor.commander.server.Players;

import java.util.ArrayList;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Supply courier: a wolf that carries items to its recipient, waits beside
 * them (or hands the items over at once when auto-insert is on), then runs
 * off. It gives up after the timeout or when it stops getting closer.
 * Cannot be hurt, fed, bred or leashed.
 */
public class CourierDog extends Wolf {

    /**
     * 240 ticks at 20 ticks per second.
     */
    private static final int STUCK_TICKS = 240; // 12 s no progress → lost

    private final SimpleContainer bag = new SimpleContainer(27);
    @Nullable
    private UUID recipient;
    private String recipientName = "";
    private String senderName = "";
    /**
     * Absolute game time in ticks; it is compared against the level's game time, not counted down.
     */
    private long deadline;
    private int deliveryId;
    private boolean leaving;
    private long leaveUntil;
    /**
     * Smallest distance to the recipient reached so far; starting at the maximum makes the first
     * measurement count as progress.
     */
    private double bestDistance = Double.MAX_VALUE;
    /**
     * Game time of the last counted progress; the stuck check measures from here, and loading
     * resets it.
     */
    private long lastProgress;
    // signalling state
    private boolean waiting;
    /**
     * Game time of the first arrival beside the recipient; the ten-second fallback hand-over is
     * measured from here.
     */
    private long waitingSince;

    public CourierDog(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        m_21530_();
        m_20331_(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return Wolf.m_30425_()
                .m_22268_(Attributes.f_22279_, 0.36)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    public static CourierDog create(ServerLevel level, double x, double y, double z,
                                    List<ItemStack> stacks, UUID recipient, String recipientName,
                                    String senderName, DyeColor collar, int deliveryId) {
        CourierDog d = new CourierDog(ModRegistry.COURIER_DOG.get(), level);
        // Facing is a random yaw in the range 0 to 360 degrees.
        d.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360f, 0f);
        d.m_7105_(true);
        d.m_30397_(collar);
        // Each stack is copied into the bag, so later changes to the caller's list do not touch
        // the cargo.
        for (ItemStack s : stacks) d.bag.m_19173_(s.m_41777_());
        d.recipient = recipient;
        d.recipientName = recipientName;
        d.senderName = senderName;
        d.deliveryId = deliveryId;
        // Writes the id into synced data so clients can read it through syncedDelivery.
        d.f_19804_.m_135381_(DELIVERY, deliveryId);
        long now = level.m_46467_();
        // Seconds become ticks; the long multiplier keeps large timeouts from overflowing, e.g.
        // 120 s gives now + 2400.
        d.deadline = now + RulesStore.get().courier.timeoutSeconds * 20L;
        d.lastProgress = now;
        d.m_6593_(Component.m_237110_("entity.rkdcommander.courier_dog.of", senderName));
        return d;
    }

    // --- delivery id, synced to the client ---

    private static final EntityDataAccessor<Integer> DELIVERY =
            SynchedEntityData.m_135353_(CourierDog.class, EntityDataSerializers.f_135028_);

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the synced id with default 0; create and loading overwrite it.
        f_19804_.m_135372_(DELIVERY, 0);
    }

    public int syncedDelivery() {
        return f_19804_.m_135370_(DELIVERY);
    }

    @Override
    protected void m_8099_() {
        // Only the float goal is registered, so all walking comes from the navigation calls made
        // in the tick.
        f_21345_.m_25352_(0, new FloatGoal(this));
    }

    // --- cargo api ---

    public SimpleContainer bag() {
        return bag;
    }

    /**
     * Removes every slot's stack, leaving the bag empty, and returns the non-empty ones in slot
     * order.
     */
    public List<ItemStack> takeAll() {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < bag.m_6643_(); i++) {
            ItemStack s = bag.m_8016_(i);
            if (!s.m_41619_()) out.add(s);
        }
        return out;
    }

    /**
     * Sums stack sizes, not slots: stacks of 64 and 3 give 67.
     */
    public int itemCount() {
        int n = 0;
        for (int i = 0; i < bag.m_6643_(); i++) n += bag.m_8020_(i).m_41613_();
        return n;
    }

    @Nullable
    public UUID recipient() {
        return recipient;
    }

    public String recipientName() {
        return recipientName;
    }

    public String senderName() {
        return senderName;
    }

    public int deliveryId() {
        return deliveryId;
    }

    public boolean isLeaving() {
        return leaving;
    }

    /**
     * Sets the deadline to now, so the next tick that checks it fails the delivery; the
     * arrived-and-waiting branch does not check it.
     */
    public void expireNow() {
        this.deadline = m_9236_().m_46467_();
    }

    // --- behaviour ---

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server.
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();

        if (leaving) {
            // Removal happens at leaveUntil, or up to 60 ticks earlier once the bag is empty and
            // no player sees the dog, checked every 20 ticks. With leaveUntil = start + 120, the
            // earliest unseen removal is 60 ticks after leaving starts.
            if (now >= leaveUntil
                    || (bag.m_7983_() && f_19797_ % 20 == 0 && noPlayerSees(sl) && now >= leaveUntil - 60)) {
                sl.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                        10, 0.3, 0.3, 0.3, 0.02);
                m_146870_();
            }
            return;
        }

        // The recipient counts as absent when offline or in another level.
        ServerPlayer r = recipient == null ? null : Players.get(sl.m_7654_(), recipient);
        if (r == null || r.m_9236_() != sl) {
            // recipient offline or in another dimension
            if (now >= deadline) Supplies.courierFailed(sl, this, null);
            return;
        }

        double dist = m_20270_(r);
        if (dist < 2.8) {
            // arrived: bark and wait for the player to take the items. Standing beside the
            // recipient counts as progress, so the stuck clock starts again if they step away.
            lastProgress = now;
            m_21573_().m_26573_();
            m_21563_().m_148051_(r);
            // Read as autoInsert || (waiting && elapsed > 200). Without auto-insert, the items are
            // handed over anyway once the dog has waited more than 200 ticks (10 s).
            if (RulesStore.get().courier.autoInsert || waiting && now - waitingSince > 200) {
                deliver(r);
            } else {
                // Barks and sends the message only on the first arrival tick. waiting stays set
                // after the player steps away, so the ten-second count keeps running from that
                // first arrival.
                if (!waiting) {
                    waiting = true;
                    waitingSince = now;
                    m_5496_(SoundEvents.f_12617_, 1f, 1.1f);
                    r.m_5661_(Component.m_237110_("supply.rkdcommander.courier.here", senderName), true);
                }
            }
            return;
        }

        // en route
        if (dist < bestDistance - 1.0) {
            bestDistance = dist;
            lastProgress = now;
        }
        // Fails at the deadline, after more than 240 ticks without progress, or when both the
        // dog's and the recipient's water checks hold.
        if (now >= deadline || now - lastProgress > STUCK_TICKS || (m_20069_() && r.m_5842_())) {
            Supplies.courierFailed(sl, this, r);
            return;
        }
        // Re-paths every 10 ticks or when navigation is done, running faster while more than 8
        // blocks away.
        if (f_19797_ % 10 == 0 || m_21573_().m_26571_()) {
            m_21573_().m_5624_(r, dist > 8 ? 1.5 : 1.1);
        }
        // Barks every 60 ticks (3 s) while en route.
        if (f_19797_ % 60 == 0) m_5496_(SoundEvents.f_12622_, 0.6f, 1.2f);
    }

    /**
     * A player blocks early removal only within 24 blocks (compared squared, 576) and with line of
     * sight to the dog.
     */
    private boolean noPlayerSees(ServerLevel sl) {
        for (ServerPlayer p : sl.m_6907_()) {
            if (p.m_20280_(this) < 24 * 24 && p.m_142582_(this)) return false;
        }
        return true;
    }

    public void deliver(ServerPlayer r) {
        // The leaving guard makes repeat calls do nothing. count is taken before takeAll because
        // takeAll empties the bag.
        if (leaving || !(m_9236_() instanceof ServerLevel sl)) return;
        int count = itemCount();
        List<ItemStack> stacks = takeAll();
        for (ItemStack s : stacks) {
            ItemHandlerHelper.giveItemToPlayer(r, s);
        }
        sl.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 0.8, m_20189_(),
                5, 0.3, 0.2, 0.3, 0.02);
        m_5496_(SoundEvents.f_12617_, 1f, 1.3f);
        startLeaving(r);
        // Supplies is told after the dog has switched to leaving, and receives the handed-over
        // stacks and their total count.
        Supplies.courierDelivered(sl, this, r, count, stacks);
    }

    private void startLeaving(@Nullable ServerPlayer from) {
        this.leaving = true;
        // Dogs restored from a save get 40 ticks instead, set when loading.
        this.leaveUntil = m_9236_().m_46467_() + 120; // at most 6 s before despawning
        // Clearing the name removes the sender label while the dog runs off.
        m_6593_(null);
        // Picks a random spot up to 20 blocks horizontally and 7 vertically, away from the
        // recipient. With no player or no spot found, the dog stays on its current path.
        Vec3 away = from == null ? null : DefaultRandomPos.m_148407_(this, 20, 7, from.m_20182_());
        if (away != null) m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.6);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The client reports success at once; the server decides the outcome.
        if (m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (leaving) return InteractionResult.CONSUME;
        // The recipient gets the items only within 4 blocks; farther away nothing happens and no
        // message is sent. Anyone else is told whose courier it is.
        if (player instanceof ServerPlayer sp && sp.m_20148_().equals(recipient)) {
            if (m_20270_(sp) < 4) deliver(sp);
        } else {
            player.m_5661_(Component.m_237110_("supply.rkdcommander.courier.not_yours", recipientName), true);
        }
        return InteractionResult.CONSUME;
    }

    // --- indestructible, non-interactive in the vanilla sense ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6898_(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_7848_(Animal other) {
        return false;
    }

    @Nullable
    @Override
    public Wolf m_142606_(ServerLevel level, AgeableMob other) {
        return null;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_21660_() {
        return false;
    }

    @Override
    protected void m_5907_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only non-empty slots are written, each tagged with its slot index as a byte.
        super.m_7380_(tag);
        ListTag list = new ListTag();
        for (int i = 0; i < bag.m_6643_(); i++) {
            ItemStack s = bag.m_8020_(i);
            if (!s.m_41619_()) {
                CompoundTag t = new CompoundTag();
                t.m_128344_("Slot", (byte) i);
                s.m_41739_(t);
                list.add(t);
            }
        }
        tag.m_128365_("Bag", list);
        // Recipient is left out when null, and reading treats its absence as null.
        if (recipient != null) tag.m_128362_("Recipient", recipient);
        tag.m_128359_("RecipientName", recipientName);
        tag.m_128359_("SenderName", senderName);
        tag.m_128356_("Deadline", deadline);
        tag.m_128405_("Delivery", deliveryId);
        tag.m_128379_("Leaving", leaving);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        bag.m_6211_();
        ListTag list = tag.m_128437_("Bag", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // Masking turns the signed byte back into 0 to 255; slots beyond the bag's 27 are
            // dropped.
            int slot = t.m_128445_("Slot") & 255;
            if (slot < bag.m_6643_()) bag.m_6836_(slot, ItemStack.m_41712_(t));
        }
        recipient = tag.m_128403_("Recipient") ? tag.m_128342_("Recipient") : null;
        recipientName = tag.m_128461_("RecipientName");
        senderName = tag.m_128461_("SenderName");
        deadline = tag.m_128454_("Deadline");
        deliveryId = tag.m_128451_("Delivery");
        f_19804_.m_135381_(DELIVERY, deliveryId);
        leaving = tag.m_128471_("Leaving");
        // Progress, waiting and best distance are not saved. The stuck clock restarts at load time
        // and bestDistance starts again at its maximum.
        lastProgress = m_9236_().m_46467_();
        // A dog saved while leaving gets 40 ticks before it is removed.
        if (leaving) leaveUntil = m_9236_().m_46467_() + 40;
    }
}
