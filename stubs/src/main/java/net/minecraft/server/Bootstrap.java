// Stand-in for Minecraft's net.minecraft.server.Bootstrap (1.20.1): loads the vanilla content so
// every vanilla block, item, fluid, biome and entity type is in the registries. Plain bootStrap();
// idempotent.
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Bootstrap {
    private static volatile boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        Object[] touch = {Fluids.EMPTY, Blocks.f_50016_, Items.f_41852_, Biomes.PLAINS, Attributes.MAX_HEALTH,
                EntityType.PLAYER, DefaultAttributes.SUPPLIERS};
        if (touch.length == 0) throw new IllegalStateException();
    }
}
