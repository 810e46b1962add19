// Stand-in for TFC ChunkGeneratorExtension: a chunk generator that has TFC chunk data.
package net.dries007.tfc.world;

import net.dries007.tfc.world.chunkdata.ChunkDataGenerator;

public interface ChunkGeneratorExtension {
    ChunkDataGenerator chunkDataGenerator();
}
