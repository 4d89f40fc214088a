// Stand-in for Minecraft's net.minecraft.client.model.WolfModel (1.20.1): the wolf's model.
// Drawing only: no parts.
package net.minecraft.client.model;

import net.minecraft.world.entity.animal.Wolf;

public class WolfModel<T extends Wolf> extends EntityModel<T> {
    public WolfModel() {}
}
