// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource (1.20.1, SRG names): a
// path inside the world folder. f_78182_ is the world folder itself.
package net.minecraft.world.level.storage;

public final class LevelResource {
    /** The world folder root. */
    public static final LevelResource f_78182_ = new LevelResource(".");
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    public String id() { return id; }

    @Override public String toString() { return "/" + id; }
}
