// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (1.20.1, SRG names): gives
// the vertex sink for a render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);
}
