// Stand-in for Forge's net.minecraftforge.fml.LogicalSide: the logical side (client thread or server
// thread) a piece of code or a packet belongs to.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isServer() {
        return this == SERVER;
    }
}
