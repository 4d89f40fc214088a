// Stand-in for Minecraft's net.minecraft.world.level.GameType (1.20.1): a player's game mode
// (plain names; the mod reads it only through Player.m_7500_/m_5833_).
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public static GameType byName(String name, GameType fallback) {
        for (GameType t : values()) if (t.name().equalsIgnoreCase(name)) return t;
        return fallback;
    }
}
