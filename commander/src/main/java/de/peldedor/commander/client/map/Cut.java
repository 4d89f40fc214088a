/*
 * Holds one terrain cut as an immutable value and answers three questions for the renderer: the
 * topmost block Y drawn in a column (limit), whether a whole 16-block section, given by its packed
 * key, disappears (hides), and a hash of the cut geometry reaching that section (signature). PLANE
 * removes everything above y, CUTAWAY removes it only inside a circle of radius around (cx, cz),
 * and XRAY keeps only an axis-aligned box around (cx, y, cz). The factories set unused components
 * to 0.
 */
package de.peldedor.commander.client.map;

import java.util.Objects;

import net.minecraft.core.SectionPos;

/** Per-frame render filter that cuts terrain away by height, circle or x-ray box. */
public record Cut(Mode mode, int y, int cx, int cz, int radius, int height, int surface) {

    public enum Mode { NONE, PLANE, CUTAWAY, XRAY }

    /**
     * Using Integer.MAX_VALUE as y means no block is ever above this cut.
     */
    public static final Cut NONE = new Cut(Mode.NONE, Integer.MAX_VALUE, 0, 0, 0, 0, 0);

    public static Cut plane(int y) { return new Cut(Mode.PLANE, y, 0, 0, 0, 0, 0); }

    public static Cut cutaway(int y, int cx, int cz, int radius) {
        return new Cut(Mode.CUTAWAY, y, cx, cz, radius, 0, 0);
    }

    /** X-ray box of the given radius and half-height around (cx, y, cz) */
    public static Cut xray(int y, int cx, int cz, int radius, int height, int surface) {
        return new Cut(Mode.XRAY, y, cx, cz, radius, height, surface);
    }

    public boolean xray() { return mode == Mode.XRAY; }

    /** topmost drawn block Y at a column (PLANE/CUTAWAY), Integer.MAX_VALUE where nothing is cut */
    public int limit(int x, int z) {
        return switch (mode) {
            case NONE, XRAY -> Integer.MAX_VALUE;
            case PLANE -> y;
            case CUTAWAY -> {
                int dx = x - cx, dz = z - cz;
                // Compares squared distances to avoid a square root: with the centre at (0,0) and
                // radius 5, column (3,4) gives 25 <= 25 and is clipped at y, while (4,4) gives 32
                // and is left whole.
                yield dx * dx + dz * dz <= radius * radius ? y : Integer.MAX_VALUE;
            }
        };
    }

    private boolean circleTouches(int sx, int sz) {
        // Clamping the centre into the section's 16x16 block range gives the column nearest to it;
        // for sx=2, which covers x 32..47, cx=10 clamps to 32.
        int minX = sx << 4, minZ = sz << 4;
        int nx = Math.max(minX, Math.min(cx, minX + 15));
        int nz = Math.max(minZ, Math.min(cz, minZ + 15));
        int dx = nx - cx, dz = nz - cz;
        return dx * dx + dz * dz <= radius * radius;
    }

    private boolean circleCovers(int sx, int sz) {
        int r2 = radius * radius;
        // A circle is convex, so if all four corner columns lie inside it, every column of the
        // section does.
        for (int i = 0; i < 4; i++) {
            int x = (sx << 4) + ((i & 1) == 0 ? 0 : 15) - cx;
            int z = (sz << 4) + ((i & 2) == 0 ? 0 : 15) - cz;
            if (x * x + z * z > r2) return false;
        }
        return true;
    }

    /** Whether the section is cut away entirely. */
    public boolean hides(long secKey) {
        // Shifting the section coordinate left by 4 gives the section's lowest block.
        int minY = SectionPos.m_123225_(secKey) << 4;
        return switch (mode) {
            case NONE -> false;
            // A section is hidden only when even its lowest block is above the cut; with y=70 the
            // section starting at 80 is hidden, but the one at 64 is only partly cut.
            case PLANE -> minY > y;
            case CUTAWAY -> minY > y && circleCovers(SectionPos.m_123213_(secKey), SectionPos.m_123230_(secKey));
            case XRAY -> {
                int minX = SectionPos.m_123213_(secKey) << 4;
                int minZ = SectionPos.m_123230_(secKey) << 4;
                // The section is hidden when it lies fully outside the inclusive box cx±radius,
                // cz±radius, y±height on any one axis.
                yield minX + 15 < cx - radius || minX > cx + radius
                        || minZ + 15 < cz - radius || minZ > cz + radius
                        || minY + 15 < y - height || minY > y + height;
            }
        };
    }

    /** Hash of the cut geometry affecting this section; 0 if the section is unaffected. */
    public int signature(long secKey) {
        int minY = SectionPos.m_123225_(secKey) << 4;
        int maxY = minY + 15;
        return switch (mode) {
            case NONE -> 0;
            // For the section 64..79 this is nonzero for y from 63 through 79; cuts further above
            // or below give 0.
            case PLANE -> y >= minY - 1 && y <= maxY ? Objects.hash(1, y) : 0;
            // Nonzero only when the cut height is at or below the section top and the circle
            // reaches at least one of its columns.
            case CUTAWAY -> y <= maxY && circleTouches(SectionPos.m_123213_(secKey), SectionPos.m_123230_(secKey))
                    ? Objects.hash(2, y, cx, cz, radius) : 0;
            // The box position and radius are left out of the hash, so moving the box leaves every
            // section's signature unchanged.
            case XRAY -> Objects.hash(3, surface, y, height);
        };
    }
}
