// Stand-in for Forge's net.minecraftforge.event.entity.EntityAttributeCreationEvent: posted on each
// mod bus once; put() records the default attributes of a living entity type into the host's map.
package net.minecraftforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    private final Map<EntityType<?>, AttributeSupplier> out;

    public EntityAttributeCreationEvent(Map<EntityType<?>, AttributeSupplier> out) {
        this.out = out;
    }

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributes) {
        if (out.containsKey(type)) throw new IllegalStateException("Duplicate attributes for " + type);
        out.put(type, attributes);
    }
}
