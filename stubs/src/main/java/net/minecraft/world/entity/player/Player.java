// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (1.20.1, SRG names): a player:
// game profile, inventory, experience levels, food, game mode, the open container menu and every
// message shown to it (receivedMessages, plain). Players are moved by the host (no own physics);
// a dead player posts LivingDeathEvent and comes back with full health.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Every message shown to this player, in order (plain). */
    public final List<Component> receivedMessages = Collections.synchronizedList(new ArrayList<>());
    /** Which of receivedMessages went to the action bar (plain, same order). */
    public final List<Boolean> receivedOnActionBar = Collections.synchronizedList(new ArrayList<>());
    /** Experience level. */
    public int f_36078_;
    /** Progress to the next level, 0..1 (plain). */
    public float experienceProgress;
    /** The open container menu (the inventory menu when nothing else is open). */
    public AbstractContainerMenu f_36096_;
    public final InventoryMenu inventoryMenu;

    private final GameProfile profile;
    private final Inventory inventory;
    private final FoodData foodData = new FoodData();
    protected GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, GameProfile profile) {
        this(level, profile, null);
    }

    /** With shared != null the player uses that inventory (the client mirror of a server player). */
    protected Player(Level level, GameProfile profile, @Nullable Inventory shared) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
        this.inventory = shared != null ? shared : new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.f_36096_ = inventoryMenu;
        m_6853_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22279_, 0.1).m_22268_(Attributes.ATTACK_DAMAGE, 1.0);
    }

    public Inventory m_150109_() { return inventory; }
    public GameProfile m_36316_() { return profile; }
    public FoodData m_36324_() { return foodData; }

    /** Shows a message (true = on the action bar); kept in receivedMessages. */
    public void m_5661_(Component message, boolean actionBar) {
        receivedMessages.add(message);
        receivedOnActionBar.add(actionBar);
    }

    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }
    public GameType gameMode() { return gameMode; }

    /** Adds (negative: removes) experience levels, not below 0. */
    public void m_6749_(int levels) {
        f_36078_ = Math.max(0, f_36078_ + levels);
        if (f_36078_ == 0 && levels < 0) experienceProgress = 0;
    }

    /** Opens a container menu (only server players can). */
    public OptionalInt m_5893_(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Closes the open menu, back to the inventory menu (plain). */
    public void closeContainer() {
        if (f_36096_ != inventoryMenu) f_36096_.removed(this);
        f_36096_ = inventoryMenu;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.selectedStack() : inventory.m_8020_(Inventory.OFFHAND_SLOT);
    }

    /** Right-clicks an entity (plain). */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        return entity.m_6096_(this, hand);
    }

    /** Drops a stack in front of the player as an item entity (plain). */
    public ItemEntity drop(ItemStack stack) {
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.setPickUpDelay(40);
        m_9236_().m_7967_(e);
        return e;
    }

    /** Operator permission level of this player (plain; 0 unless a server says otherwise). */
    public int permissionLevel() { return 0; }

    @Override
    public boolean m_20310_(int level) { return permissionLevel() >= level; }

    @Override
    public float eyeHeight() { return 1.62F; }

    @Override
    public Component displayName() {
        return customName() != null ? customName() : Component.m_237113_(profile.getName());
    }

    /** Players are moved by the host, not by physics. */
    @Override
    protected void travel() {
    }

    @Override
    protected void onDeath(DamageSource source) {
        closeContainer();
        revive();
        respawn();
    }

    /** Where a dead player goes back to (plain; nowhere by default). */
    protected void respawn() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        f_36078_ = tag.m_128451_("XpLevel");
        experienceProgress = tag.m_128457_("XpP");
        foodData.load(tag);
        if (tag.m_128441_("playerGameType")) gameMode = GameType.byName(tag.m_128461_("playerGameType"), GameType.SURVIVAL);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save(new ListTag()));
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128350_("XpP", experienceProgress);
        foodData.save(tag);
        tag.m_128359_("playerGameType", gameMode.name());
    }
}
