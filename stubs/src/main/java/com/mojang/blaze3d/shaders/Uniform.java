// Stand-in for Mojang's com.mojang.blaze3d.shaders.Uniform (1.20.1, SRG names): a shader
// parameter. Values set are dropped; nothing is sent anywhere.
package com.mojang.blaze3d.shaders;

public class Uniform {
    public Uniform(String name) {
    }

    /** Sets a three-component value. */
    public void m_5889_(float x, float y, float z) {
    }
}
