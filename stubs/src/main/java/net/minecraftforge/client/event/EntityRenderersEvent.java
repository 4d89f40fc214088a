// Stand-in for Forge's net.minecraftforge.client.event.EntityRenderersEvent: RegisterRenderers is
// posted on each mod bus once; registerEntityRenderer binds an entity type to a renderer factory in
// the host's map.
package net.minecraftforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> out;

        public RegisterRenderers(Map<EntityType<?>, EntityRendererProvider<?>> out) {
            this.out = out;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                EntityRendererProvider<T> provider) {
            out.put(type, provider);
        }
    }
}
