// Stand-in for Minecraft's net.minecraft.world.SimpleContainer (1.20.1, SRG names): a container of n
// slots held in a list; m_19173_ merges a stack into it and returns what did not fit.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) {
        items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) items.add(ItemStack.f_41583_);
    }

    /** Adds a stack: first onto matching stacks, then into empty slots. Returns the remainder. */
    public ItemStack m_19173_(ItemStack stack) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < items.size() && !rest.m_41619_(); i++) {
            ItemStack in = items.get(i);
            if (!in.m_41619_() && ItemStack.m_150942_(in, rest)) {
                int room = Math.min(in.m_41741_(), maxStackSize()) - in.m_41613_();
                int move = Math.min(room, rest.m_41613_());
                if (move > 0) {
                    in.grow(move);
                    rest.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < items.size() && !rest.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                int move = Math.min(rest.m_41613_(), Math.min(rest.m_41741_(), maxStackSize()));
                items.set(i, rest.split(move));
            }
        }
        if (rest.m_41613_() != stack.m_41613_()) m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    /** Max items per slot (plain). */
    public int maxStackSize() {
        return 64;
    }

    @Override public int m_6643_() { return items.size(); }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        if (slot < 0 || slot >= items.size()) return ItemStack.f_41583_;
        ItemStack s = items.get(slot);
        ItemStack out = s.split(count);
        if (s.m_41619_()) items.set(slot, ItemStack.f_41583_);
        if (!out.m_41619_()) m_6596_();
        return out;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.f_41583_;
        ItemStack s = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return s;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        // The stack is stored as given, even above maxStackSize, unlike Minecraft's
        // SimpleContainer, which cuts an oversized stack down to the container's max stack size.
        items.set(slot, stack);
        m_6596_();
    }

    /**
     * Does nothing in this stub, unlike Minecraft's SimpleContainer, which tells each registered
     * listener that the contents changed.
     */
    @Override public void m_6596_() {}

    @Override public boolean m_6542_(Player player) { return true; }

    @Override
    public void m_6211_() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        m_6596_();
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        for (ItemStack s : items) if (!s.m_41619_()) parts.add(s.toString());
        return "SimpleContainer" + parts;
    }
}
