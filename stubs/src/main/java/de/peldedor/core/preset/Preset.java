// Replaces the maker's core library class de.peldedor.core.preset.Preset (working replacement written
// from its callers): a named, typed payload with an icon, saved to disk and sent over the network.
package de.peldedor.core.preset;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class Preset {

    public final ResourceLocation type;
    public String name = "";
    public CompoundTag payload = new CompoundTag();
    public ItemStack icon = ItemStack.f_41583_;
    /** File name (without extension) this preset is stored under, or null while unsaved. */
    @Nullable
    public String file;

    public Preset(ResourceLocation type) {
        if (type == null) throw new IllegalArgumentException("preset type is null");
        this.type = type;
    }

    /** type, name, payload and icon as one tag (the stored and sent form). */
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("type", type.toString());
        t.m_128359_("name", name == null ? "" : name);
        t.m_128365_("payload", payload == null ? new CompoundTag() : payload.m_6426_());
        if (icon != null && !icon.m_41619_()) t.m_128365_("icon", icon.m_41739_(new CompoundTag()));
        return t;
    }

    /** The preset saved in the tag, or null when it has no readable type. */
    @Nullable
    public static Preset load(CompoundTag t) {
        ResourceLocation type = ResourceLocation.m_135820_(t.m_128461_("type"));
        if (type == null) return null;
        Preset p = new Preset(type);
        p.name = t.m_128461_("name");
        p.payload = t.m_128469_("payload").m_6426_();
        p.icon = t.m_128441_("icon") ? iconOf(t.m_128469_("icon")) : ItemStack.f_41583_;
        return p;
    }

    static ItemStack iconOf(CompoundTag t) {
        try {
            ItemStack s = ItemStack.m_41712_(t);
            return s == null ? ItemStack.f_41583_ : s;
        } catch (RuntimeException e) {
            return ItemStack.f_41583_;
        }
    }

    /** A deep copy (payload and icon copied), keeping the file key. */
    public Preset copy() {
        Preset p = load(save());
        if (p == null) p = new Preset(type);
        p.file = file;
        return p;
    }

    @Override
    public String toString() {
        return "Preset[" + type + " '" + name + "'" + (file == null ? "" : " @" + file) + "]";
    }
}
