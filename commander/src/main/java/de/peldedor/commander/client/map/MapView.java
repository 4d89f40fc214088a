package de.peldedor.commander.client.map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.IntBinaryOperator;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix4f;

/**
 * Tilted, rotatable orthographic map camera: world <-> screen mapping and the matching
 * pose projection.
 */
public final class MapView {
    public static final float MIN_ZOOM = 0.5f;
    public static final float MAX_ZOOM = 24f;
    /** 0° = top-down view */
    public static final float MAX_TILT = 70f;
    /** height value for columns without data */
    public static final int UNKNOWN = Integer.MIN_VALUE;

    public int x, y, width, height;
    /** world position the view is centered on  (x -> screen-X, z -> screen-Y) */
    public double centerX, centerZ;
    /** blocks -> pixels */
    public float zoom = 3f;
    public float tilt = 35f;
    /** camera rotation around the world-up axis */
    public float yaw = 0f;
    /** world Y drawn at the view center without vertical offset */
    public double referenceY = 64;

    public void bounds(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; }

    public boolean contains(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    /**
     * 0.017453292 is π/180, degrees to radians.
     */
    private float cosTilt() { return Mth.m_14089_(tilt * 0.017453292F); }
    private float sinTilt() { return Mth.m_14031_(tilt * 0.017453292F); }

    /** world -> screen (for markers) */
    public Vec2 screen(double wx, double wy, double wz) {
        double dx = wx - centerX, dz = wz - centerZ;
        // Rotate the ground coordinates by the camera yaw first.
        float c = Mth.m_14089_(yaw * 0.017453292F), s = Mth.m_14031_(yaw * 0.017453292F);
        double rx = dx * c - dz * s, rz = dx * s + dz * c;
        return new Vec2(
                (float) (x + width / 2.0 + rx * zoom),
                (float) (y + height / 2.0 + rz * zoom * cosTilt() - (wy - referenceY) * zoom * sinTilt()));
    }

    public Vec2 toWorldAt(double mx, double my, double worldY) {
        double rx = (mx - x - width / 2.0) / zoom;
        // Inverse of screen() for a known world height. MAX_TILT keeps cos(tilt) at or above about
        // 0.34, so this division stays bounded.
        double rz = (my - y - height / 2.0 + (worldY - referenceY) * zoom * sinTilt()) / (zoom * cosTilt());
        // Inverse of the orthonormal 2D rotation: screen delta -> unrotated world delta.
        float c = Mth.m_14089_(yaw * 0.017453292F), s = Mth.m_14031_(yaw * 0.017453292F);
        return new Vec2((float) (centerX + rx * c + rz * s), (float) (centerZ - rx * s + rz * c));
    }

    /** Screen pixel -> world point on the sampled terrain; {x, y, z}. */
    public double[] toWorld(double mx, double my, IntBinaryOperator heightAt) {
        Vec2 w = toWorldAt(mx, my, referenceY);
        int h = heightAt.applyAsInt(Mth.m_14143_(w.f_82470_), Mth.m_14143_(w.f_82471_));
        // Near top-down, height barely moves the screen position, so one sample suffices. h+1 is
        // the top face of the column. UNKNOWN falls back to referenceY.
        if (tilt <= 0.5f) return new double[] {w.f_82470_, h == UNKNOWN ? referenceY : h + 1, w.f_82471_};
        // Refine the intersection of the projected ray with the height map.
        for (int i = 0; i < 6; i++) {
            w = toWorldAt(mx, my, h == UNKNOWN ? referenceY : h + 1);
            h = heightAt.applyAsInt(Mth.m_14143_(w.f_82470_), Mth.m_14143_(w.f_82471_));
        }
        return new double[] {w.f_82470_, h == UNKNOWN ? referenceY : h + 1, w.f_82471_};
    }

    /** zoom around the mouse pivot — the point under the cursor stays */
    public void zoomAt(double mx, double my, double delta) {
        Vec2 before = toWorldAt(mx, my, referenceY);
        // Each delta step scales zoom by 1.18 before clamping.
        zoom = Mth.m_14036_(zoom * (float) Math.pow(1.18, delta), MIN_ZOOM, MAX_ZOOM);
        Vec2 after = toWorldAt(mx, my, referenceY);
        // Shifting the center by the drift keeps the world point under the cursor fixed.
        centerX += before.f_82470_ - after.f_82470_;
        centerZ += before.f_82471_ - after.f_82471_;
    }

    public void pan(double dxPixels, double dyPixels) {
        // Convert the pixel delta into a ground delta at referenceY.
        Vec2 a = toWorldAt(0, 0, referenceY);
        Vec2 b = toWorldAt(dxPixels, dyPixels, referenceY);
        centerX -= b.f_82470_ - a.f_82470_;
        centerZ -= b.f_82471_ - a.f_82471_;
    }

    /** Moves along the screen axes rotated by the camera. */
    public void move(double right, double up) {
        float c = Mth.m_14089_(yaw * 0.017453292F), s = Mth.m_14031_(yaw * 0.017453292F);
        centerX += right * c - up * s;
        // At yaw 0, move(0, 1) lowers centerZ by 1, toward the screen top.
        centerZ += -right * s - up * c;
    }

    public void rotate(float degrees) { yaw = Mth.m_14177_(yaw + degrees); }

    public void tiltBy(float degrees) {
        tilt = Mth.m_14036_(tilt + degrees, 0f, MAX_TILT);
    }

    /**
     * Multiplies the tilted, rotated map projection onto the pose; "-sinTilt() * zoom" turns
     * height into an upward screen offset.
     */
    public void applyProjection(PoseStack pose, float depthBase) {
        float s = sinTilt(), c = cosTilt();
        // Small depth component for the depth test.
        float depth = Math.min(zoom, 8f) * 0.5f;
        // Pose operations apply to vertices in reverse: subtract the center, rotate, project, then
        // shift to the viewport middle.
        pose.m_85837_(x + width / 2.0, y + height / 2.0, depthBase);
        pose.m_252931_(new Matrix4f(
                zoom, 0, 0, 0,
                0, -s * zoom, c * depth, 0,
                0, c * zoom, s * depth, 0,
                0, 0, 0, 1));
        // This rotation must stay consistent with screen(), or markers drift from the terrain.
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        pose.m_85837_(-centerX, -referenceY, -centerZ);
    }

    /** chunk bounds {minX, minZ, maxX, maxZ} of the viewport between lowY and highY */
    public int[] visibleChunks(double lowY, double highY) {
        double ax = Double.MAX_VALUE, az = Double.MAX_VALUE;
        double bx = -Double.MAX_VALUE, bz = -Double.MAX_VALUE;
        // Tilt shifts ground positions by height, so the box covers all four corners at both
        // heights.
        double[][] corners = {{x, y}, {x + width, y}, {x, y + height}, {x + width, y + height}};
        for (double[] c : corners) {
            for (double ry : new double[] {lowY, highY}) {
                Vec2 v = toWorldAt(c[0], c[1], ry);
                ax = Math.min(ax, v.f_82470_); az = Math.min(az, v.f_82471_);
                bx = Math.max(bx, v.f_82470_); bz = Math.max(bz, v.f_82471_);
            }
        }
        // clamp to an area around the center so the chunk loops stay bounded
        ax = Math.max(ax, centerX - 1024); az = Math.max(az, centerZ - 1024);
        bx = Math.min(bx, centerX + 1024); bz = Math.min(bz, centerZ + 1024);
        // The value is floored before >> 4, so negatives round down. For example, x = -0.5 lands
        // in chunk -1.
        return new int[] {
                ((int) Math.floor(ax)) >> 4, ((int) Math.floor(az)) >> 4,
                ((int) Math.floor(bx)) >> 4, ((int) Math.floor(bz)) >> 4};
    }
}
