// Replaces the maker's core library class de.peldedor.core.preset.PresetType (working replacement
// written from its callers): one kind of preset; the library lists, describes and applies it.
package de.peldedor.core.preset;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class PresetType {

    private final ResourceLocation id;

    protected PresetType(ResourceLocation id) {
        if (id == null) throw new IllegalArgumentException("preset type id is null");
        this.id = id;
    }

    public final ResourceLocation id() {
        return id;
    }

    /** Whether the library offers applying a preset on the server. */
    public boolean canApply() {
        return false;
    }

    /** Label of the library's apply button. */
    public Component applyLabel() {
        return Component.m_237113_("Apply");
    }

    /** Icon shown on the preset's row. */
    public ItemStack icon(Preset preset) {
        return preset.icon;
    }

    /** Server side, before apply: problems that forbid applying (empty list = go ahead). */
    public List<Component> validate(ServerPlayer player, Preset preset) {
        return List.of();
    }

    /** Server side, on the server thread: applies the preset. */
    public PresetResult apply(ServerPlayer player, Preset preset, CompoundTag options) {
        return PresetResult.fail(List.of(Component.m_237113_("This preset type cannot be applied.")));
    }

    /** Detail lines shown under the preset's name. */
    public List<Component> describe(Player player, Preset preset, CompoundTag clientInfo) {
        return List.of();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
