package de.peldedor.commander.marker;

/**
 * Marker kinds, each with a pin colour and a 9x9 glyph. The ordinal travels on the wire and the
 * name is saved, so the order and the names of the constants must not change.
 */
public enum MarkerType {
    GO(0x6FA8FF, ".........", "....#....", "....##...", "....###..", "#########", "....###..", "....##...", "....#....", "........."),
    ORE(0x2EC4B6, "....#....", "...###...", "..#####..", ".###.###.", "###...###", ".###.###.", "..#####..", "...###...", "....#...."),
    DANGER(0xFF6B6B, "....#....", "...###...", "...#.#...", "..##.##..", "..##.##..", ".#######.", ".###.###.", "#########", "........."),
    REGROUP(0xA78BFA, "#.......#", ".##...##.", ".##...##.", "....#....", "...###...", "....#....", ".##...##.", ".##...##.", "#.......#"),
    LOOT(0xF2C14E, ".........", ".#######.", "#.......#", "#########", "#...#...#", "#..###..#", "#...#...#", "#########", "........."),
    SUPPLY(0xFF9F43, "#########", "##.....##", "#.#...#.#", "#..#.#..#", "#...#...#", "#..#.#..#", "#.#...#.#", "##.....##", "#########");

    /** Pin colour, 0xRRGGBB. */
    public final int color;
    /** Nine rows of nine cells, '#' drawn and '.' empty. */
    public final String[] glyph;

    MarkerType(int color, String... glyph) {
        this.color = color;
        this.glyph = glyph;
    }

    /** Inverse of ordinal(); an unknown id gives GO. */
    public static MarkerType byId(int id) {
        MarkerType[] all = values();
        return id >= 0 && id < all.length ? all[id] : GO;
    }
}
