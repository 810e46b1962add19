// Stand-in for TFC ChunkDataGenerator: makes the ChunkData of a chunk.
package net.dries007.tfc.world.chunkdata;

import net.minecraft.world.level.ChunkPos;

public interface ChunkDataGenerator {
    ChunkData generate(ChunkPos pos);
}
