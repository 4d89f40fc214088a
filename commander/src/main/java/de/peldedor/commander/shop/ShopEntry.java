package de.peldedor.commander.shop;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One shop offer. The item is stored as its registry id plus an optional NBT snapshot — vanilla
 * enchantments/potions ride along in the NBT and need no schema. Costs: {@link #levels} and/or
 * {@link #currencyCount} of {@link #currency}. Limits: {@link #perPlayerDaily} per day
 * (0 = unlimited) and a shared {@link #globalStock} that buying consumes (-1 = unlimited).
 * {@link #count} is how many items one unit hands out.
 */
public final class ShopEntry {
    /**
     * Each instance gets a random 8-character id. validate() replaces blank or duplicate ones.
     */
    public String id = UUID.randomUUID().toString().substring(0, 8);
    /** Registry id of the granted item. */
    public String item = "minecraft:torch";
    /** Optional NBT snapshot of the granted stack ("" = none). */
    public String nbt = "";
    /** Items per unit (1..576). */
    public int count = 1;
    /** Level cost (0 = none). */
    public int levels = 0;
    /** Registry id of the currency item. */
    public String currency = "minecraft:emerald";
    /** Currency cost (0 = no currency). */
    public int currencyCount = 0;
    /** Grouping label ("" = uncategorized). */
    public String category = "";
    public boolean enabled = true;
    /** Per-player units per day (0 = unlimited). */
    public int perPlayerDaily = 0;
    /** Shared units left before the offer is sold out (-1 = unlimited). */
    public int globalStock = -1;

    /**
     * Copies field by field, so any new field must be added here or copies silently lose it.
     */
    public ShopEntry copy() {
        ShopEntry e = new ShopEntry();
        e.id = id;
        e.item = item;
        e.nbt = nbt;
        e.count = count;
        e.levels = levels;
        e.currency = currency;
        e.category = category;
        e.enabled = enabled;
        e.currencyCount = currencyCount;
        e.perPlayerDaily = perPlayerDaily;
        e.globalStock = globalStock;
        return e;
    }

    /**
     * The currency count applies to the entry's default currency, "minecraft:emerald".
     */
    public static ShopEntry of(ItemStack stack, int levels, int emeralds, String category) {
        ShopEntry e = new ShopEntry();
        e.setStack(stack);
        e.levels = levels;
        e.currencyCount = emeralds;
        e.category = category;
        return e;
    }

    /** Capture an item stack (item id + NBT + count) into the entry. */
    public void setStack(ItemStack stack) {
        item = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        nbt = stack.m_41783_() == null ? "" : stack.m_41783_().toString();
        // A stack count below 1 is stored as 1, the lower bound validate() enforces.
        count = Math.max(1, stack.m_41613_());
    }

    /** The granted stack, or EMPTY if the item is unknown/unparseable. */
    public ItemStack stack() {
        // Any failure gives EMPTY: null or unknown id, the item rejected below, or unparsable NBT.
        // Pricing treats EMPTY as an offer that is gone.
        ResourceLocation rl = ResourceLocation.m_135820_(item == null ? "" : item);
        Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        if (it == null || it == Items.f_41852_) {
            return ItemStack.f_41583_;
        }
        // A count below 1 still yields one item.
        ItemStack s = new ItemStack(it, Math.max(1, count));
        if (nbt != null && !nbt.isEmpty()) {
            try {
                CompoundTag tag = TagParser.m_129359_(nbt);
                s.m_41751_(tag);
            } catch (Exception e) {
                return ItemStack.f_41583_;
            }
        }
        return s;
    }

    /**
     * An unknown or unparsable currency id maps to the item tested below instead of null.
     */
    public Item currencyItem() {
        ResourceLocation rl = ResourceLocation.m_135820_(currency == null ? "" : currency);
        Item it = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        return it == null ? Items.f_41852_ : it;
    }
}
