// Stand-in for Minecraft's ServerChunkCache: every chunk of the square is loaded; tickets are counted.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    public int tickets;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public LevelChunk getChunkNow(int cx, int cz) { return level.chunkAt(cx, cz); }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) { tickets++; }
}
