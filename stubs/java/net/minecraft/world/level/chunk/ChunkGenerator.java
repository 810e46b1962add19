// Stand-in for Minecraft ChunkGenerator: fills new chunks with blocks and gives the biome at a position.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;

public abstract class ChunkGenerator {
    public abstract void generate(ServerLevel level, LevelChunk chunk);

    public abstract Holder<Biome> getBiome(ServerLevel level, BlockPos pos);
}
