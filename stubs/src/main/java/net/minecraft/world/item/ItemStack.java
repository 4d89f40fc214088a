// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (1.20.1, SRG names): an item, a count
// and an optional NBT tag. Saved as {id: "ns:path", Count: byte, tag: {...}}. A display name stored
// under tag.display.Name (component JSON) overrides the item's name.
package net.minecraft.world.item;

import java.util.Objects;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    @Nullable private final Item item;
    private int count;
    @Nullable private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** Same item and equal tags (counts ignored). */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) return a.m_41619_() && b.m_41619_();
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    /** Loads a stack saved by m_41739_; unknown ids give the empty stack. */
    public static ItemStack m_41712_(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack s = new ItemStack(item, tag.m_128445_("Count"));
        if (tag.m_128441_("tag")) s.tag = tag.m_128469_("tag").m_6426_();
        return s;
    }

    /** Stack is of that item. */
    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    /** Copy with another count. */
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack s = m_41777_();
        s.count = count;
        return s;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    /** The item (air when empty). */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** Saves the stack into the tag and returns it. */
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public int m_41741_() {
        return m_41720_().maxStackSize();
    }

    /** Sets (or with null removes) the stack's tag. */
    public void m_41751_(@Nullable CompoundTag tag) {
        if (this == f_41583_) return;
        this.tag = tag;
    }

    public void m_41774_(int n) {
        setCount(count - n);
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count);
        if (tag != null) s.tag = tag.m_6426_();
        return s;
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.isEmpty();
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    /** Hover name: the custom name under display.Name, else the item's name. */
    public Component m_41786_() {
        if (tag != null && tag.m_128441_("display")) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128441_("Name")) {
                try {
                    Component c = Component.Serializer.m_130701_(display.m_128461_("Name"));
                    if (c != null) return c;
                } catch (RuntimeException ignored) {
                    // falls back to the item name
                }
            }
        }
        return m_41720_().name(this);
    }

    /** Sets the count (plain). */
    public void setCount(int n) {
        if (this == f_41583_) return;
        count = n;
    }

    /** Adds to the count (plain). */
    public void grow(int n) {
        setCount(count + n);
    }

    /** Splits off up to n items into a new stack (plain). */
    public ItemStack split(int n) {
        int k = Math.min(n, m_41613_());
        if (k <= 0) return f_41583_;
        ItemStack out = m_255036_(k);
        m_41774_(k);
        return out;
    }

    /** Tag, created when missing (plain). */
    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
