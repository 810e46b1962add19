// Stand-in for TFC ChunkData: rock layers and average rainfall of a chunk, from the level's TFC chunk data generator.
package net.dries007.tfc.world.chunkdata;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.world.ChunkGeneratorExtension;
import net.dries007.tfc.world.settings.RockSettings;

public class ChunkData {
    private static ChunkData empty;

    private final Status status;
    private final RockData rockData;
    private final float rainfall;

    public ChunkData(Status status, RockData rockData, float rainfall) {
        this.status = status;
        this.rockData = rockData;
        this.rainfall = rainfall;
    }

    /** The chunk data at pos; EMPTY when the level has no TFC generator (e.g. a client level). */
    public static ChunkData get(Level level, BlockPos pos) {
        if (level instanceof ServerLevel server && server.getChunkSource().getGenerator() instanceof ChunkGeneratorExtension ext) {
            return ext.chunkDataGenerator().generate(new ChunkPos(pos));
        }
        return empty();
    }

    private static synchronized ChunkData empty() {
        if (empty == null) {
            RockSettings basalt = RockSettings.of(Rock.BASALT);
            empty = new ChunkData(Status.EMPTY, new RockData(basalt, basalt, basalt), 250);
        }
        return empty;
    }

    public Status status() {
        return status;
    }

    public RockData getRockData() {
        return rockData;
    }

    public float getAverageRainfall(BlockPos pos) {
        return rainfall;
    }

    public enum Status {
        EMPTY,
        FULL
    }
}
