// Stand-in for Minecraft's net.minecraft.world.level.block.Block (1.20.1, SRG names): a block type
// with one state (this stand-in has no block-state properties). Every state gets a numeric id in
// creation order (air first); m_49956_/m_49803_ map between states and ids. The block's traits
// (air, collision, opacity, render shape, map colour, fluid) live in plain Properties.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public class Block implements ItemLike {
    private static final List<BlockState> STATES = new ArrayList<>();

    private final Properties properties;
    private final BlockState defaultState;
    @Nullable Item item;

    public Block(Properties properties) {
        this.properties = properties;
        synchronized (STATES) {
            this.defaultState = new BlockState(this, STATES.size());
            STATES.add(defaultState);
        }
    }

    /** State by numeric id; unknown ids give air. */
    public static BlockState m_49803_(int id) {
        synchronized (STATES) {
            BlockState s = id >= 0 && id < STATES.size() ? STATES.get(id) : null;
            return s != null ? s : Blocks.f_50016_.m_49966_();
        }
    }

    /** Numeric id of a state (0 = air, also for null). */
    public static int m_49956_(@Nullable BlockState state) {
        return state == null ? 0 : state.id();
    }

    /** Display name (block.<ns>.<path>). */
    public MutableComponent m_49954_() {
        return Component.m_237115_(descriptionId());
    }

    /** The default (only) state. */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** Translation key (plain). */
    public String descriptionId() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Properties properties() {
        return properties;
    }

    /** The block's item, or air when it has none. */
    @Override
    public Item asItem() {
        return item != null ? item : Items.f_41852_;
    }

    /** Links the block item (plain; called by BlockItem). */
    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id == null ? "?" : id) + "}";
    }

    /** A block's traits (plain builder; the stand-in's replacement for the game's block properties). */
    public static class Properties {
        public boolean air;
        public boolean collision = true;
        public boolean opaque = true;
        public RenderShape renderShape = RenderShape.MODEL;
        public int mapColor = 0x707070;
        public Fluid fluid = Fluids.EMPTY;

        public static Properties of() { return new Properties(); }

        /** An air block: no collision, not opaque, invisible. */
        public Properties air() {
            air = true; collision = false; opaque = false; renderShape = RenderShape.INVISIBLE; mapColor = 0;
            return this;
        }
        public Properties noCollision() { collision = false; opaque = false; return this; }
        public Properties noOcclusion() { opaque = false; return this; }
        public Properties light(int level) { return this; }
        public Properties color(int rgb) { mapColor = rgb; return this; }
        public Properties shape(RenderShape shape) { renderShape = shape; return this; }
        public Properties strength(float hardness) { return this; }
        /** A fluid block: no collision, not opaque, drawn by the fluid renderer. */
        public Properties liquid(Fluid fluid) {
            this.fluid = fluid; collision = false; opaque = false; renderShape = RenderShape.INVISIBLE;
            return this;
        }
    }
}
