// Stand-in for TFC RegionChunkDataGenerator: chunk data from the region grid: rock layers per grid cell, rainfall from noise.
package net.dries007.tfc.world.chunkdata;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;

import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.world.Seed;
import net.dries007.tfc.world.noise.Noise2D;
import net.dries007.tfc.world.noise.OpenSimplex2D;
import net.dries007.tfc.world.region.Region;
import net.dries007.tfc.world.region.RegionGenerator;
import net.dries007.tfc.world.region.Units;
import net.dries007.tfc.world.settings.RockSettings;

public class RegionChunkDataGenerator implements ChunkDataGenerator {
    private static final Rock[] BOTTOM = {Rock.GRANITE, Rock.DIORITE, Rock.GABBRO};
    private static final Rock[] MIDDLE = {Rock.SHALE, Rock.LIMESTONE, Rock.QUARTZITE, Rock.MARBLE};
    private static final Rock[] TOP = {Rock.RHYOLITE, Rock.ANDESITE, Rock.DACITE, Rock.BASALT, Rock.LIMESTONE, Rock.SHALE};

    private final RegionGenerator regionGenerator;
    private final Noise2D rainfallNoise;
    private final Map<Long, ChunkData> cache = new ConcurrentHashMap<>();
    private final Map<Rock, RockSettings> settings = new ConcurrentHashMap<>();

    public RegionChunkDataGenerator(Seed seed) {
        this.regionGenerator = new RegionGenerator(seed);
        this.rainfallNoise = new OpenSimplex2D(seed.fork(11)).octaves(2).spread(0.002).scaled(50, 450);
    }

    @Override
    public ChunkData generate(ChunkPos pos) {
        return cache.computeIfAbsent(pos.toLong(), k -> {
            int x = pos.getMiddleBlockX(), z = pos.getMiddleBlockZ();
            Region.Point point = regionGenerator.getPoint(Units.blockToGrid(x), Units.blockToGrid(z));
            long h = point.rockSeed;
            RockData rocks = new RockData(settings(BOTTOM[(int) Math.floorMod(h, BOTTOM.length)]),
                settings(MIDDLE[(int) Math.floorMod(h >> 8, MIDDLE.length)]),
                settings(TOP[(int) Math.floorMod(h >> 16, TOP.length)]));
            return new ChunkData(ChunkData.Status.FULL, rocks, (float) rainfallNoise.noise(x, z));
        });
    }

    private RockSettings settings(Rock rock) {
        return settings.computeIfAbsent(rock, RockSettings::of);
    }
}
