// Stand-in for Minecraft's net.minecraft.nbt.EndTag (1.20.1): the end marker of compounds, the
// element type of empty lists.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override public byte getId() { return TAG_END; }
    @Override public EndTag m_6426_() { return this; }
    @Override public void write(DataOutput out) { }
    @Override public String toString() { return "END"; }
}
