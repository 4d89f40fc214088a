// Stand-in for Minecraft's net.minecraft.nbt.Tag (1.20.1, SRG names): one NBT value with its
// binary type id, a deep copy, its text form and its binary payload writer.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5,
            TAG_DOUBLE = 6, TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10,
            TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12;

    /** Binary type id (plain name). */
    byte getId();

    /** Deep copy. */
    Tag m_6426_();

    /** The value as text: the raw string for a StringTag, the SNBT text otherwise. */
    default String m_7916_() {
        return toString();
    }

    /** Writes the payload (no type byte, no name) (plain name). */
    void write(DataOutput out) throws IOException;
}
