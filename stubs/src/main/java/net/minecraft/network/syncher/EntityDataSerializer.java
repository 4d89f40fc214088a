// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (1.20.1): how a synced
// entity value is copied (and named, plain).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** Creates a key for this serializer with the given id (plain). */
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
