package de.peldedor.commander.compat;

import de.peldedor.commander.Commander;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Optional integration with Base Dispenser: a bound {@code basedispenser:remote} item anywhere in
 * the player's inventory gives read and withdraw access to the storage of the dispenser it is
 * bound to. Base Dispenser's {@code StorageAccess} API is resolved reflectively: a missing mod has
 * no effect, an incompatible API leaves the integration disabled with a single warning.
 */
public final class BaseDispenserCompat {

    private static final ResourceLocation REMOTE = new ResourceLocation("basedispenser", "remote");

    /**
     * Null means not yet probed; the result is cached, so the probe and any warning happen once.
     */
    private static Boolean available;
    private static Method find;            // find(ServerLevel, BlockPos, int, boolean) -> List
    private static Method aggregate;       // aggregate(List) -> List<StoredItem>
    private static Method extract;         // extract(List, ItemStack, int) -> ItemStack
    private static Method getRadius;       // DispenserBlockEntity.getRadius() -> int
    private static Class<?> dispenserBe;   // de.peldedor.basedispenser.block.DispenserBlockEntity
    private static Method storedKey;       // StoredItem.key() -> ItemStack
    private static Method storedCount;     // StoredItem.count() -> long

    /** One distinct item type in the shared inventory with its total count. */
    public record Stored(ItemStack key, long count) {}

    private BaseDispenserCompat() {
    }

    public static boolean available() {
        if (available == null) {
            // Set false first so any failure below leaves the integration off without retrying.
            available = false;
            if (ModList.get() != null && ModList.get().isLoaded("basedispenser")) {
                try {
                    Class<?> access = Class.forName("de.peldedor.basedispenser.storage.StorageAccess");
                    find = access.getMethod("find", ServerLevel.class, BlockPos.class, int.class,
                            boolean.class);
                    aggregate = access.getMethod("aggregate", List.class);
                    extract = access.getMethod("extract", List.class, ItemStack.class, int.class);
                    dispenserBe = Class.forName(
                            "de.peldedor.basedispenser.block.DispenserBlockEntity");
                    getRadius = dispenserBe.getMethod("getRadius");
                    Class<?> stored = Class.forName(
                            "de.peldedor.basedispenser.storage.StoredItem");
                    storedKey = stored.getMethod("key");
                    storedCount = stored.getMethod("count");
                    // Reached only when every lookup succeeded; partly filled fields are never
                    // used while this is false.
                    available = true;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    Commander.LOGGER.warn("[RKD] Base Dispenser found but its storage API is not"
                            + " compatible \u2013 dispenser supplies disabled", e);
                }
            }
        }
        return available;
    }

    /** The player's bound dispenser's provider list, or null when unavailable, not holding a remote or unbound. */
    @Nullable
    private static List<?> targets(ServerPlayer player) {
        if (!available()) return null;
        // Scans every slot; the first remote that resolves to a dispenser wins and invalid remotes
        // are skipped.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (s.m_41619_() || !REMOTE.equals(ForgeRegistries.ITEMS.getKey(s.m_41720_()))) continue;
            CompoundTag tag = s.m_41783_();
            // Remotes missing either binding tag count as unbound.
            if (tag == null || !tag.m_128441_("BoundDimension") || !tag.m_128441_("BoundPos")) continue;
            ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("BoundDimension"));
            // An unparsable dimension id gives null and the remote is skipped.
            if (dim == null) continue;
            ServerLevel level = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dim));
            BlockPos pos = BlockPos.m_122022_(tag.m_128454_("BoundPos"));
            if (level == null) continue;
            try {
                // Loads the chunk first; otherwise the block entity lookup could miss a dispenser
                // in an unloaded chunk.
                level.m_46865_(pos); // make sure the chunk is loaded
                BlockEntity be = level.m_7702_(pos);
                // Also false when there is no block entity at all.
                if (!dispenserBe.isInstance(be)) continue; // no dispenser at the bound position
                int radius = (int) getRadius.invoke(be);
                return (List<?>) find.invoke(null, level, pos, radius, true);
            } catch (ReflectiveOperationException | RuntimeException e) {
                Commander.LOGGER.warn("Base Dispenser access failed", e);
                return null;
            }
        }
        return null;
    }

    /** Whether the player carries a usable, bound remote. */
    public static boolean hasRemote(ServerPlayer player) {
        // Runs the full lookup, including the chunk load, on every call.
        return targets(player) != null;
    }

    /** The shared inventory's distinct stacks with summed counts, or null when unreachable. */
    @Nullable
    public static List<Stored> stock(ServerPlayer player) {
        List<?> t = targets(player);
        if (t == null) return null;
        List<Stored> out = new ArrayList<>();
        try {
            // A failure partway through keeps the items read so far; null only signals an
            // unreachable dispenser.
            for (Object o : (List<?>) aggregate.invoke(null, t)) {
                // The cast unboxes the count; a return type other than Long throws and ends up in
                // the warning below.
                out.add(new Stored((ItemStack) storedKey.invoke(o), (long) storedCount.invoke(o)));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Commander.LOGGER.warn("Base Dispenser stock failed", e);
        }
        return out;
    }

    /** Removes up to {@code amount} matching items from the shared inventory, or returns empty. */
    public static ItemStack extract(ServerPlayer player, ItemStack key, int amount) {
        List<?> t = targets(player);
        // Non-positive amounts return empty without touching the storage.
        if (t == null || amount <= 0) return ItemStack.f_41583_;
        try {
            return (ItemStack) extract.invoke(null, t, key, amount);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Commander.LOGGER.warn("Base Dispenser extract failed", e);
            return ItemStack.f_41583_;
        }
    }

    private static final Object DIMENSIONS = Registries.f_256858_;
}
