/*
 * Holds the catalog as two public lists that Gson reads and writes directly. fromJson replaces
 * null lists with empty ones and wraps parse failures in IllegalArgumentException, which
 * ShopStore.load catches so it can fall back to the starter shop. validate both reports problems
 * and rewrites the catalog: it canonicalizes currencies, reassigns bad ids and fills null strings.
 * Run it before relying on unique ids or on the currency list. find, copy and categories read the
 * lists as they stand.
 */
package de.peldedor.commander.shop;

import com.google.gson.JsonParseException;

import de.peldedor.commander.rules.Rules;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server-side shop catalog ("shop.json"): which currencies pay, and the
 * offers — what a buy costs (levels + currency) and grants (item + count). Players only ever
 * receive offers from it. Limits: entries are capped ({@link #MAX_ENTRIES}), and each entry is
 * a single grantable stack of up to 576 items.
 */
public final class Shop {
    /**
     * These limits are only reported by validate; nothing trims entries or clamps values to them.
     */
    public static final int MAX_ENTRIES = 500;
    public static final int MAX_LEVELS = 1_000;
    public static final int MAX_CURRENCY = 4_096;
    public static final int MAX_NBT_BYTES = 16_384;

    public List<String> currencies = new ArrayList<>(List.of("minecraft:emerald"));
    public List<ShopEntry> entries = new ArrayList<>();

    /** Starter catalog of survival basics. */
    public static Shop defaults() {
        Shop s = new Shop();
        s.entries.add(ShopEntry.of(new ItemStack(Items.f_42000_, 16), 1, 0, "Basics"));
        s.entries.add(ShopEntry.of(new ItemStack(Items.f_42406_, 8), 0, 1, "Food"));
        s.entries.add(ShopEntry.of(new ItemStack(Items.f_42580_, 8), 1, 1, "Food"));
        s.entries.add(ShopEntry.of(new ItemStack(Items.f_42647_, 32), 0, 1, "Basics"));
        s.entries.add(ShopEntry.of(new ItemStack(Items.f_41963_, 16), 0, 1, "Basics"));
        s.entries.add(ShopEntry.of(new ItemStack(Items.f_42412_, 16), 1, 1, "Combat"));
        ShopEntry pick = ShopEntry.of(new ItemStack(Items.f_42385_), 3, 2, "Tools");
        pick.perPlayerDaily = 2;
        s.entries.add(pick);
        ShopEntry potion = ShopEntry.of(new ItemStack(Items.f_42436_), 5, 4, "Combat");
        potion.perPlayerDaily = 1;
        potion.globalStock = 10;
        s.entries.add(potion);
        return s;
    }

    public Shop copy() {
        // Serializing and reparsing gives a deep copy, so editing the copy's entries never touches
        // this catalog.
        return fromJson(toJson());
    }

    public String toJson() {
        return Rules.GSON.toJson(this);
    }

    public static Shop fromJson(String json) {
        try {
            Shop s = Rules.GSON.fromJson(json, Shop.class);
            // Gson yields null for empty input, so a blank file becomes a shop with the default
            // currency list and no entries.
            if (s == null) {
                return new Shop();
            }
            if (s.currencies == null) {
                s.currencies = new ArrayList<>();
            }
            if (s.entries == null) {
                s.entries = new ArrayList<>();
            }
            s.entries.removeIf(entry -> entry == null); // Gson can produce null array slots
            return s;
        } catch (JsonParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public ShopEntry find(String id) {
        for (ShopEntry e : entries) {
            // The first match wins; ids are unique only after validate has run.
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** Normalize and validate; returns the errors found. */
    public List<Component> validate() {
        List<Component> errors = new ArrayList<>();
        // An oversized list is reported, but validation still goes on over every entry.
        if (entries.size() > MAX_ENTRIES) {
            errors.add(Component.m_237110_("admin.rkdcommander.error.too_many", MAX_ENTRIES));
        }

        Set<String> cur = new LinkedHashSet<>();
        for (String c : currencies) {
            // A null string, or one the parser rejects, gives a null location and is reported as
            // an error. The sentinel item that ShopEntry.stack treats as unknown is rejected here
            // as well.
            ResourceLocation rl = c == null ? null : ResourceLocation.m_135820_(c.trim());
            if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)
                    || ForgeRegistries.ITEMS.getValue(rl) == Items.f_41852_) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.currency", String.valueOf(c)));
                continue;
            }
            // The set keeps the order in which currencies first appear and drops repeats after
            // canonicalizing. For example, ["emerald", "minecraft:emerald"] collapses to
            // ["minecraft:emerald"].
            cur.add(rl.toString());
        }
        // Invalid currencies are dropped from the list even though they are also reported.
        currencies = new ArrayList<>(cur);

        Set<String> ids = new HashSet<>();
        for (int i = 0; i < entries.size(); i++) {
            ShopEntry e = entries.get(i);
            // The 1-based position plus the raw item string identify the entry in error messages.
            String label = "#" + (i + 1) + " " + e.item;
            // A missing, blank, longer-than-36 or duplicate id gets a fresh 8-character id. With
            // duplicates, the first entry keeps its id and each later one is renamed.
            if (e.id == null || e.id.isBlank() || e.id.length() > 36 || !ids.add(e.id)) {
                e.id = UUID.randomUUID().toString().substring(0, 8);
                ids.add(e.id);
            }
            ItemStack stack = e.stack();
            // An unknown item or unparseable NBT skips every later check and the string
            // normalization below for this entry.
            if (stack.m_41619_()) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.item", label));
                continue;
            }
            // The size is the serialized byte length of the stack's tag.
            if (nbtSize(stack.m_41783_()) > MAX_NBT_BYTES) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.nbt", label, MAX_NBT_BYTES));
            }
            if (e.count < 1 || e.count > 576) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.count", label));
            }
            if (e.levels < 0 || e.levels > MAX_LEVELS) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.levels", label, MAX_LEVELS));
            }
            if (e.currencyCount < 0 || e.currencyCount > MAX_CURRENCY) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.currency_count", label, MAX_CURRENCY));
            }
            // The check runs against the already-canonical list, so an entry currency of "emerald"
            // fails when the list holds "minecraft:emerald".
            if (e.currencyCount > 0 && (e.currency == null || !currencies.contains(e.currency))) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.currency_unknown", label,
                        String.valueOf(e.currency)));
            }
            if (e.perPlayerDaily < 0 || e.perPlayerDaily > 10_000) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.limit", label));
            }
            // -1 means unlimited, so it is the lowest allowed value.
            if (e.globalStock < -1 || e.globalStock > 1_000_000) {
                errors.add(Component.m_237110_("admin.rkdcommander.error.stock", label));
            }
            // The category is trimmed first and then cut to 32 characters.
            e.category = e.category == null ? "" : e.category.trim();
            if (e.category.length() > 32) {
                e.category = e.category.substring(0, 32);
            }
            if (e.currency == null) {
                e.currency = "";
            }
            if (e.nbt == null) {
                e.nbt = "";
            }
        }
        return errors;
    }

    /**
     * A stack with no tag counts as 0 bytes. A write failure returns Integer.MAX_VALUE so the size
     * check rejects the entry.
     */
    private static int nbtSize(CompoundTag tag) {
        if (tag == null) {
            return 0;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.m_128941_(tag, new DataOutputStream(out));
            return out.size();
        } catch (IOException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Distinct category names in list order. */
    public List<String> categories() {
        Set<String> set = new LinkedHashSet<>();
        for (ShopEntry e : entries) {
            // A null category merges with "" (uncategorized) rather than adding a separate entry.
            set.add(e.category == null ? "" : e.category);
        }
        return new ArrayList<>(set);
    }
}
