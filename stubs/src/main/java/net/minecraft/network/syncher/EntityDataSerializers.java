// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers (1.20.1, SRG names):
// the value kinds synced entity data can hold. Plain names for the ones only the stand-ins use.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /** int */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };
    /** boolean */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
