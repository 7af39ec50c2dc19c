package net.minecraftforge.event.level;

import net.minecraft.world.level.*;
import net.minecraft.world.level.chunk.*;

/** Stand-in for Forge's chunk events. */
public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;
    public ChunkEvent(ChunkAccess chunk, LevelAccessor level) { super(level); this.chunk = chunk; }
    public ChunkAccess getChunk() { return chunk; }
    public static class Load extends ChunkEvent {
        /**
         * The flag is stored but cannot be read, unlike Forge, which has isNewChunk.
         */
        private final boolean newChunk;
        public Load(ChunkAccess chunk, LevelAccessor level, boolean newChunk) { super(chunk, level); this.newChunk = newChunk; }
    }
}
