// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (1.20.1, SRG names): a
// player's 36 main slots (0-8 the hotbar, `selected` the held one), 4 armour slots (36-39) and the
// off hand (40). Plain add/save/load for the host.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    public static final int ARMOR_SIZE = 4;
    public static final int OFFHAND_SLOT = 40;

    public final Player player;
    /** Selected hotbar slot 0..8. */
    public int selected;
    private final ItemStack[] slots = new ItemStack[MAIN_SIZE + ARMOR_SIZE + 1];

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return slots.length; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : slots) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        if (slot < 0 || slot >= slots.length) return ItemStack.f_41583_;
        ItemStack out = slots[slot].split(count);
        if (slots[slot].m_41619_()) slots[slot] = ItemStack.f_41583_;
        if (!out.m_41619_()) m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        if (slot < 0 || slot >= slots.length) return ItemStack.f_41583_;
        ItemStack s = slots[slot];
        slots[slot] = ItemStack.f_41583_;
        return s;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= slots.length) return;
        slots[slot] = stack;
        m_6596_();
    }

    /**
     * Does nothing, where vanilla increments a change counter.
     */
    @Override public void m_6596_() {}

    /**
     * The owner is valid only while alive and another player needs a squared distance under 64 (8
     * blocks); vanilla checks that the owner is not removed and allows exactly 64.
     */
    @Override public boolean m_6542_(Player p) { return p == player ? p.m_6084_() : p.m_20280_(player) < 64; }

    @Override
    public void m_6211_() {
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
        m_6596_();
    }

    /** The held stack (plain). */
    public ItemStack selectedStack() { return slots[selected]; }

    /**
     * Adds the stack to the main slots (first onto matching stacks, then into empty ones, hotbar
     * first). The argument shrinks by what was taken. True if anything was taken (plain).
     */
    public boolean add(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Tops up matching stacks in plain slot order, while vanilla tries the selected slot and
        // then the off hand before the other main slots.
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            ItemStack in = slots[i];
            if (!in.m_41619_() && ItemStack.m_150942_(in, stack)) {
                int move = Math.min(in.m_41741_() - in.m_41613_(), stack.m_41613_());
                if (move > 0) {
                    in.grow(move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.m_41619_(); i++) {
            // Each empty slot takes at most one full stack, so an oversized argument spreads over
            // several slots.
            if (slots[i].m_41619_()) slots[i] = stack.split(Math.min(stack.m_41613_(), stack.m_41741_()));
        }
        boolean took = stack.m_41613_() != before;
        if (took) m_6596_();
        return took;
    }

    /** The non-empty stacks, for display (plain). */
    public List<ItemStack> nonEmpty() {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : slots) if (!s.m_41619_()) out.add(s);
        return out;
    }

    /** Saves the non-empty slots; Slot 0-35 main, 100-103 armour, 150 off hand (plain). */
    public ListTag save(ListTag out) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            int slot = i < MAIN_SIZE ? i : i < MAIN_SIZE + ARMOR_SIZE ? 100 + i - MAIN_SIZE : 150;
            t.m_128344_("Slot", (byte) slot);
            slots[i].m_41739_(t);
            out.add(t);
        }
        return out;
    }

    /** Loads what save wrote (plain). */
    public void load(ListTag list) {
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag t)) continue;
            int slot = t.m_128445_("Slot") & 255;
            int i = slot < MAIN_SIZE ? slot : slot >= 100 && slot < 104 ? MAIN_SIZE + slot - 100 : slot == 150 ? OFFHAND_SLOT : -1;
            if (i >= 0) slots[i] = ItemStack.m_41712_(t);
        }
    }

    @Override
    public String toString() {
        return "Inventory" + nonEmpty();
    }
}
