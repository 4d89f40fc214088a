// Stand-in for Minecraft's net.minecraft.client.Camera (1.20.1, SRG names): where the level is
// seen from in a frame (eye position and rotation in degrees).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;
    private final float yaw;
    private final float pitch;

    public Camera(Vec3 position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Camera position. */
    public Vec3 m_90583_() {
        return position;
    }

    public float yaw() {
        return yaw;
    }

    public float pitch() {
        return pitch;
    }
}
