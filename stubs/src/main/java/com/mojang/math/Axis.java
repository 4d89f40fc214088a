// Stand-in for Mojang's com.mojang.math.Axis (1.20.1, SRG names): a rotation axis giving
// quaternions. f_252436_ is world up (+Y); which axis f_252403_ is does not show in its caller (a
// sway), so it is taken as +X here.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** +X (assumed; see the header). */
    Axis f_252403_ = rad -> new Quaternionf().rotationX(rad);
    /** +Y, world up. */
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);

    /** Rotation by an angle in radians (plain). */
    Quaternionf rotation(float radians);

    /** Rotation by an angle in degrees. */
    default Quaternionf m_252977_(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
