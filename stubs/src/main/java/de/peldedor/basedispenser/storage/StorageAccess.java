// Replaces the maker's base dispenser mod class de.peldedor.basedispenser.storage.StorageAccess (a
// small working replacement): static find(ServerLevel, BlockPos, int, boolean) -> List of the
// DispenserBlockEntity providers within the radius, aggregate(List) -> List<StoredItem>,
// extract(List, ItemStack, int) -> ItemStack, as the commander mod reflects on them.
package de.peldedor.basedispenser.storage;

import de.peldedor.basedispenser.block.DispenserBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

public final class StorageAccess {
    private StorageAccess() {
    }

    /**
     * The dispensers whose positions lie within radius blocks of center on each axis, nearest
     * first. With loadChunks the chunks in range are loaded first; otherwise only loaded chunks
     * are searched.
     */
    public static List<DispenserBlockEntity> find(ServerLevel level, BlockPos center, int radius, boolean loadChunks) {
        int r = Math.max(0, radius);
        int x = center.m_123341_(), y = center.m_123342_(), z = center.m_123343_();
        List<DispenserBlockEntity> out = new ArrayList<>();
        for (int cx = (x - r) >> 4; cx <= (x + r) >> 4; cx++)
            for (int cz = (z - r) >> 4; cz <= (z + r) >> 4; cz++) {
                LevelChunk chunk = loadChunks ? level.getOrCreateChunk(cx, cz) : level.chunkAt(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.blockEntities().values()) {
                    BlockPos p = be.getBlockPos();
                    if (be instanceof DispenserBlockEntity d && !d.isRemoved()
                            && Math.abs(p.m_123341_() - x) <= r && Math.abs(p.m_123342_() - y) <= r
                            && Math.abs(p.m_123343_() - z) <= r)
                        out.add(d);
                }
            }
        out.sort(Comparator.comparingLong((DispenserBlockEntity d) -> dist(d.getBlockPos(), center))
                .thenComparingLong(d -> d.getBlockPos().m_121878_()));
        return out;
    }

    private static long dist(BlockPos a, BlockPos b) {
        long dx = a.m_123341_() - b.m_123341_(), dy = a.m_123342_() - b.m_123342_(), dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** The providers' distinct items (same item and tag) with summed counts, in first-seen order. */
    public static List<StoredItem> aggregate(List<?> providers) {
        List<ItemStack> keys = new ArrayList<>();
        List<Long> counts = new ArrayList<>();
        for (Object o : providers) {
            if (!(o instanceof DispenserBlockEntity d)) continue;
            for (ItemStack s : d.stacks()) {
                if (s.m_41619_()) continue;
                int i = 0;
                while (i < keys.size() && !ItemStack.m_150942_(keys.get(i), s)) i++;
                if (i == keys.size()) {
                    keys.add(s.m_255036_(1));
                    counts.add(0L);
                }
                counts.set(i, counts.get(i) + s.m_41613_());
            }
        }
        List<StoredItem> out = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) out.add(new StoredItem(keys.get(i), counts.get(i)));
        return out;
    }

    /**
     * Takes up to amount items matching key (item and tag) out of the providers, in list order;
     * returns them as one stack, or the empty stack when none matched.
     */
    public static ItemStack extract(List<?> providers, ItemStack key, int amount) {
        if (key.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        int taken = 0;
        for (Object o : providers) {
            if (taken >= amount) break;
            if (o instanceof DispenserBlockEntity d) taken += d.take(key, amount - taken);
        }
        return taken == 0 ? ItemStack.f_41583_ : key.m_255036_(taken);
    }
}
