// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag (1.20.1): an NBT double (SNBT suffix "d").
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    public DoubleTag(double value) {
        this.value = value;
    }

    /**
     * getAsInt truncates here (-1.5 gives -1); the game's DoubleTag floors it to -2.
     */
    @Override public Number getAsNumber() { return value; }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
    @Override public String toString() { return value + "d"; }
}
