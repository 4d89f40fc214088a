// Stand-in for Minecraft's net.minecraft.client.model.EntityModel (1.20.1): the model of an entity
// type. Drawing only: no parts.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    protected EntityModel() {}
}
