// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (1.20.1, SRG names):
// draws one entity type. The base draws nothing (name tags and shadows are not modelled).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** Shadow radius. */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** Draws the entity. */
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

    /** The entity's texture. */
    public abstract ResourceLocation m_5478_(T entity);
}
