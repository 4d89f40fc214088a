// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (1.20.1, SRG names): an entity
// kind: factory and size. Vanilla types the stand-in world uses (player, item, wolf, zombie) are
// registered into ForgeRegistries.ENTITY_TYPES by the static init. Plain create/loadEntity make
// entities from a type or saved NBT.
package net.minecraft.world.entity;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>m_20704_((t, l) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player"));
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("minecraft:item"));
    public static final EntityType<Wolf> WOLF = register("wolf",
            Builder.<Wolf>m_20704_(Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F).m_20712_("minecraft:wolf"));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("minecraft:zombie"));

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final String descriptionId;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, int trackingRange,
               int updateInterval, boolean flagged, String descriptionId) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** Display name (entity.<ns>.<path>). */
    public Component m_20676_() {
        return Component.m_237115_(descriptionId);
    }

    public float width() { return width; }
    public float height() { return height; }

    /** New entity of this type in the level (plain); null if the type cannot be made that way. */
    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    /** Recreates an entity saved with Entity.saveWithId (plain). */
    public static Optional<Entity> loadEntity(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) return Optional.empty();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity e = type == null ? null : type.create(level);
        if (e == null) return Optional.empty();
        e.load(tag);
        return Optional.of(e);
    }

    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? descriptionId : key.toString();
    }

    /** Makes an entity of a type in a level. */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /** Builds entity types. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F, height = 1.8F;
        private int trackingRange = 5;
        private int updateInterval = 3;
        private boolean flagged;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** Hitbox width and height. */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** Client tracking range in chunks. */
        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        /** Update interval in ticks. */
        public Builder<T> m_20717_(int ticks) {
            this.updateInterval = ticks;
            return this;
        }

        /** A flag the mod sets on both its entities (meaning not evident; kept as "flagged"). */
        public Builder<T> m_20719_() {
            this.flagged = true;
            return this;
        }

        /** Builds the type; the id "ns:path" names its translation key entity.<ns>.<path>. */
        public EntityType<T> m_20712_(String id) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            String desc = rl == null ? "entity." + id : "entity." + rl.getNamespace() + "." + rl.getPath().replace('/', '.');
            return new EntityType<>(factory, category, width, height, trackingRange, updateInterval, flagged, desc);
        }
    }
}
