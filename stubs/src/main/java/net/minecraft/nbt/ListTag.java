// Stand-in for Minecraft's net.minecraft.nbt.ListTag (1.20.1, SRG names): an NBT list whose
// elements all have one type (EndTag's id while empty); a java.util.List<Tag>.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    /** Element type id (EndTag's 0 while empty) (plain name). */
    public byte getElementType() {
        return type;
    }

    /** Compound at index i, or a new empty one when out of range or not a compound. */
    public CompoundTag m_128728_(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    private void accept(Tag t) {
        if (t == null || t.getId() == TAG_END) throw new UnsupportedOperationException("cannot add " + t + " to a list");
        if (type == TAG_END) type = t.getId();
        else if (type != t.getId())
            throw new UnsupportedOperationException("list of type " + type + " cannot hold tag of type " + t.getId());
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }

    @Override
    public Tag set(int i, Tag t) {
        byte old = type;
        // When the list's only element is replaced, its type is cleared first, so the element may
        // change type here; the game's ListTag keeps the old type and throws
        // UnsupportedOperationException on a set of another type.
        if (list.size() == 1 && i == 0) type = TAG_END;
        try {
            accept(t);
        } catch (UnsupportedOperationException e) {
            type = old;
            throw e;
        }
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        accept(t);
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) type = TAG_END;
        return t;
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
