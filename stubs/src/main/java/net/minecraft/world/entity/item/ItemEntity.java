// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity (1.20.1): a dropped stack.
// It falls, and after its pickup delay a player touching it takes what fits into the inventory;
// it vanishes when taken or after 5 minutes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = stack;
        this.pickupDelay = 10;
        m_20334_(f_19796_.m_188500_() * 0.2 - 0.1, 0.2, f_19796_.m_188500_() * 0.2 - 0.1);
    }

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }

    /**
     * Defines no synced data, so the stack is not sent to clients the way vanilla's item entity
     * syncs it.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (isRemoved()) return;
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, v.f_82480_ - 0.04, v.f_82481_);
        m_6478_(MoverType.SELF, m_20184_());
        // Uses a fixed 0.5 ground friction, where vanilla scales by the friction of the block
        // underneath.
        double f = m_20096_() ? 0.5 : 0.98;
        Vec3 a = m_20184_();
        m_20334_(a.f_82479_ * f, a.f_82480_ * 0.98, a.f_82481_ * f);
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= LIFETIME) {
            m_146870_();
            return;
        }
        if (!m_9236_().f_46443_ && pickupDelay == 0) {
            // Pickup runs from the item's own tick here, while vanilla drives it from player
            // touches; nearby stacks never merge either.
            for (Player p : m_9236_().players()) {
                if (!p.m_6084_() || p.m_5833_() || !p.m_20191_().m_82400_(1.0).intersects(m_20191_())) continue;
                playerTouch(p);
                if (item.m_41619_()) {
                    m_146870_();
                    return;
                }
            }
        }
    }

    /** A player picks up what fits (plain). */
    public void playerTouch(Player p) {
        if (pickupDelay > 0 || item.m_41619_()) return;
        ItemStack s = item.m_41777_();
        p.m_150109_().add(s);
        item = s.m_41619_() ? ItemStack.f_41583_ : s;
    }

    @Override
    public Component displayName() {
        return customName() != null ? customName() : item.m_41786_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
        age = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Age", age);
    }
}
