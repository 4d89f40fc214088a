// Stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData (1.20.1, SRG names): an
// entity's synced values. Keys are defined per class (m_135353_), values defined once per entity
// (m_135372_) and then read (m_135370_) and set (m_135381_). The client mirror shares the entity
// objects, so no packets are involved.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Entity entity;
    private final Map<Integer, Object> values = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** Defines a new key for an entity class. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return serializer.createAccessor(NEXT_ID.getAndIncrement());
    }

    /** Value of a defined key. */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data key " + key + " on " + entity.getClass().getName());
        return (T) values.get(key.id());
    }

    /** Defines a key's initial value (once per key). */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate data key " + key + " on " + entity.getClass().getName());
        values.put(key.id(), value);
    }

    /** Sets a defined key's value. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data key " + key + " on " + entity.getClass().getName());
        if (!java.util.Objects.equals(values.get(key.id()), value)) {
            values.put(key.id(), value);
        }
    }
}
