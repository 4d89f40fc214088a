// Stand-in for Mojang's com.mojang.blaze3d.shaders.Uniform (1.20.1, SRG names): a shader
// parameter. Values set are kept; nothing is sent anywhere.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name;
    private final float[] values = new float[3];

    public Uniform(String name) {
        this.name = name;
    }

    /** Sets a three-component value. */
    public void m_5889_(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    public String getName() {
        return name;
    }

    public float[] getValues() {
        return values.clone();
    }
}
