// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (1.20.1, SRG names):
// a block's state (one per block here) with its numeric id, answering the traits the mod reads:
// air, opacity, collision shape, render shape, fluid, tags.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    private final Block block;
    private final int id;
    private final Map<TagKey<Block>, Boolean> tagCache = new ConcurrentHashMap<>();

    public BlockState(Block block, int id) {
        this.block = block;
        this.id = id;
    }

    /** Numeric state id (plain; Block.m_49956_ gives the same). */
    public int id() { return id; }

    /** The state's block is in the tag (data/<ns>/tags/blocks/<path>.json). */
    public boolean m_204336_(TagKey<Block> tag) {
        return tagCache.computeIfAbsent(tag, t -> {
            ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
            return key != null && TagLoader.contains(t, key);
        });
    }

    /** The state is of that block. */
    public boolean m_60713_(Block b) { return block == b; }

    /** Per-position model seed. */
    public long m_60726_(BlockPos pos) {
        long l = (pos.m_123341_() * 3129871L) ^ pos.m_123343_() * 116129781L ^ pos.m_123342_();
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    public Block m_60734_() { return block; }

    public boolean m_60795_() { return block.properties().air; }

    public RenderShape m_60799_() { return block.properties().renderShape; }

    /** Full opaque cube (renders solid and hides neighbours' faces). */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.properties().opaque; }

    /** Collision shape: a full block for colliding blocks, else empty. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.properties().collision ? Shapes.block() : Shapes.empty();
    }

    /** Occludes (opacity without a world). */
    public boolean m_60815_() { return block.properties().opaque; }

    public FluidState m_60819_() { return block.properties().fluid.defaultState(); }

    /** Has a collision box (plain). */
    public boolean hasCollision() { return block.properties().collision; }

    /** Stops movement: has collision or is a fluid (plain, used by heightmaps). */
    public boolean blocksMotion() { return block.properties().collision; }

    /** Map colour 0xRRGGBB (plain). */
    public int mapColor() { return block.properties().mapColor; }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(block);
        return "Block{" + (key == null ? "?" : key) + "}";
    }
}
