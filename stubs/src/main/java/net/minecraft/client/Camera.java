// Stand-in for Minecraft's net.minecraft.client.Camera (1.20.1, SRG names): where the level is
// seen from in a frame (eye position).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;

    public Camera(Vec3 position, float yaw, float pitch) {
        this.position = position;
    }

    /** Camera position. */
    public Vec3 m_90583_() {
        return position;
    }
}
