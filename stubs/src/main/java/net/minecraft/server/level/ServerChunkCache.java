// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (1.20.1, SRG names): a server
// level's chunk source.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if loaded, else null (nothing is loaded or generated). */
    @Nullable
    public LevelChunk m_7131_(int cx, int cz) {
        return level.chunkAt(cx, cz);
    }
}
