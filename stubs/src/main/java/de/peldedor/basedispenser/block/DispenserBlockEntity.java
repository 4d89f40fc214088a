// Replaces the maker's base dispenser mod class de.peldedor.basedispenser.block.DispenserBlockEntity
// (a small working replacement): a dispenser's stored items, kept as stacks of at most their max
// stack size, and the radius of its network (getRadius(), reflected on by the commander mod).
package de.peldedor.basedispenser.block;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends BlockEntity {
    private final List<ItemStack> stacks = new ArrayList<>();
    private int radius;

    public DispenserBlockEntity(BlockPos pos, BlockState state, int radius) {
        super(pos, state);
        this.radius = radius;
    }

    /** Blocks around this dispenser (on each axis) whose dispensers join its network. */
    public int getRadius() {
        return radius;
    }

    /** Plain: the stored stacks (live list). */
    public List<ItemStack> stacks() {
        return stacks;
    }

    /** Plain: stores a copy of the stack, topping up matching stacks first. */
    public void insert(ItemStack stack) {
        int left = stack.m_41613_();
        for (ItemStack s : stacks) {
            if (left <= 0) break;
            if (!ItemStack.m_150942_(s, stack)) continue;
            int n = Math.min(left, s.m_41741_() - s.m_41613_());
            if (n > 0) {
                s.grow(n);
                left -= n;
            }
        }
        while (left > 0) {
            int n = Math.min(left, Math.max(1, stack.m_41741_()));
            stacks.add(stack.m_255036_(n));
            left -= n;
        }
        setChanged();
    }

    /** Plain: removes up to amount items matching key (item and tag), returns how many. */
    public int take(ItemStack key, int amount) {
        int taken = 0;
        for (Iterator<ItemStack> it = stacks.iterator(); it.hasNext() && taken < amount; ) {
            ItemStack s = it.next();
            if (!ItemStack.m_150942_(s, key)) continue;
            int n = Math.min(amount - taken, s.m_41613_());
            s.m_41774_(n);
            taken += n;
            if (s.m_41619_()) it.remove();
        }
        if (taken > 0) setChanged();
        return taken;
    }

    /** Plain: how many items matching key (item and tag) are stored. */
    public long count(ItemStack key) {
        long n = 0;
        for (ItemStack s : stacks) if (ItemStack.m_150942_(s, key)) n += s.m_41613_();
        return n;
    }
}
