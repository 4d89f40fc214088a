// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack (1.20.1, SRG names): a stack of
// transforms, each a position matrix and a normal matrix (joml), really kept and combined.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** Translate (double). */
    public void m_85837_(double x, double y, double z) {
        m_252880_((float) x, (float) y, (float) z);
    }

    /** Translate (float). */
    public void m_252880_(float x, float y, float z) {
        stack.getLast().pose.translate(x, y, z);
    }

    /** Scale; the normal matrix gets the inverse scale (sign only for a uniform scale). */
    public void m_85841_(float x, float y, float z) {
        Pose p = stack.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) p.normal.scale(-1.0F);
        } else if (x != 0 && y != 0 && z != 0) {
            p.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    /** Rotate by a quaternion. */
    public void m_252781_(Quaternionf rotation) {
        Pose p = stack.getLast();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    /** Multiply by a matrix. */
    public void m_252931_(Matrix4f matrix) {
        Pose p = stack.getLast();
        p.pose.mul(matrix);
        p.normal.mul(new Matrix3f(matrix));
    }

    /** Push a copy of the top. */
    public void m_85836_() {
        Pose p = stack.getLast();
        stack.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    /** Pop the top. */
    public void m_85849_() {
        if (stack.size() <= 1) throw new IllegalStateException("PoseStack underflow");
        stack.removeLast();
    }

    /** The top entry. */
    public Pose m_85850_() {
        return stack.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** Position matrix. */
        public Matrix4f m_252922_() {
            return pose;
        }

        /** Normal matrix. */
        public Matrix3f m_252943_() {
            return normal;
        }
    }
}
