// Stand-in for Minecraft's net.minecraft.nbt.FloatTag (1.20.1): an NBT float (SNBT suffix "f").
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    public FloatTag(float value) {
        this.value = value;
    }

    /**
     * getAsInt truncates here (-1.5f gives -1); the game's FloatTag floors it to -2.
     */
    @Override public Number getAsNumber() { return value; }
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public FloatTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
    @Override public String toString() { return value + "f"; }
}
