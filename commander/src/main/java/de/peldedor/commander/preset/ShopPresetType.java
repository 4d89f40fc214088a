/*
 * Wraps a whole shop definition, stored as a JSON string under one payload key, as a preset. of
 * serializes a Shop into a new preset and shopOf parses it back; validate and describe both go
 * through shopOf and turn parse failures into an error line or an empty description. apply hands
 * the raw JSON string to ServerNet.saveShop and maps an empty error list to success.
 */
package de.peldedor.commander.preset;

import de.peldedor.commander.server.Perms;
import de.peldedor.commander.server.ServerNet;
import de.peldedor.commander.shop.Shop;
import de.peldedor.core.preset.Preset;
import de.peldedor.core.preset.PresetResult;
import de.peldedor.core.preset.PresetType;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A preset containing a complete shop definition as JSON. Apply saves it through
 * {@link ServerNet#saveShop}.
 */
public final class ShopPresetType extends PresetType {

    public static final ResourceLocation ID = new ResourceLocation("rkdcommander", "shop");
    public static final ShopPresetType INSTANCE = new ShopPresetType();

    private ShopPresetType() {
        super(ID);
    }

    public static Preset of(Shop shop, String name) {
        Preset p = new Preset(ID);
        p.name = name;
        p.payload.m_128359_("json", shop.toJson());
        p.icon = new ItemStack(Items.f_42616_);
        return p;
    }

    /**
     * Parsing is redone on every call; invalid JSON surfaces as a RuntimeException, which validate
     * and describe catch.
     */
    public static Shop shopOf(Preset p) {
        return Shop.fromJson(p.payload.m_128461_("json"));
    }

    @Override
    public boolean canApply() {
        return true;
    }

    @Override
    public Component applyLabel() {
        return Component.m_237115_("preset.rkdcommander.shop.apply");
    }

    @Override
    public ItemStack icon(Preset preset) {
        return preset.icon.m_41619_() ? new ItemStack(Items.f_42616_) : preset.icon;
    }

    @Override
    public List<Component> validate(ServerPlayer player, Preset preset) {
        // Only admins pass; for them the shop's own validation list is returned, empty meaning
        // valid.
        if (!Perms.isAdmin(player)) {
            return List.of(Component.m_237115_("admin.rkdcommander.error.permission"));
        }
        try {
            return shopOf(preset).validate();
        } catch (RuntimeException e) {
            // String.valueOf keeps a null exception message from breaking the formatted line.
            return List.of(Component.m_237110_("admin.rkdcommander.error.json", String.valueOf(e.getMessage())));
        }
    }

    @Override
    public PresetResult apply(ServerPlayer player, Preset preset, CompoundTag options) {
        // The JSON string is passed as stored, not reparsed here, so success depends solely on the
        // error list saveShop returns.
        List<Component> errors = ServerNet.saveShop(player, preset.payload.m_128461_("json"));
        return errors.isEmpty()
                ? PresetResult.ok(Component.m_237115_("admin.rkdcommander.saved_shop"))
                : PresetResult.fail(errors);
    }

    @Override
    public List<Component> describe(Player player, Preset preset, CompoundTag clientInfo) {
        try {
            Shop s = shopOf(preset);
            return List.of(Component.m_237110_("preset.rkdcommander.shop.describe",
                    s.entries.size(), s.categories().size()));
        } catch (RuntimeException e) {
            // A payload that fails to parse yields no description lines instead of an error.
            return List.of();
        }
    }
}
