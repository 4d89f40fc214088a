// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (1.20.1, SRG names): the level
// view handed to block events (ServerLevel and ClientLevel are ones).
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public interface LevelAccessor extends BlockAndTintGetter {
    /** Game time in ticks. */
    long m_46467_();

    /** Dimension key. */
    ResourceKey<Level> m_46472_();
}
