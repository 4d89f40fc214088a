// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance (1.20.1, SRG names): a
// shader program, here a name and the chunk-offset uniform.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

import com.mojang.blaze3d.shaders.Uniform;

public class ShaderInstance {
    private final String name;
    /** The chunk-offset uniform. */
    @Nullable
    public final Uniform f_173320_ = new Uniform("ChunkOffset");

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "shader:" + name;
    }
}
