// Stand-in for Minecraft's net.minecraft.world.entity.MoverType (1.20.1): who moves an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
