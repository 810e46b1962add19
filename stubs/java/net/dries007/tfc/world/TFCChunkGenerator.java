// Stand-in for TFC's chunk generator (plain): rolling soil-covered terrain over region rock layers, trees and ores, volcano cones with lava vents at the centred-feature and hotspot centres; a nether of netherrack, basalt and lava.
package net.dries007.tfc.world;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Ore;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.dries007.tfc.common.blocks.wood.Wood;
import net.dries007.tfc.world.biome.TFCBiomes;
import net.dries007.tfc.world.chunkdata.ChunkDataGenerator;
import net.dries007.tfc.world.chunkdata.RegionChunkDataGenerator;
import net.dries007.tfc.world.chunkdata.RockData;
import net.dries007.tfc.world.noise.Noise2D;
import net.dries007.tfc.world.noise.OpenSimplex2D;
import net.dries007.tfc.world.region.RegionGenerator;
import net.dries007.tfc.world.region.Units;
import net.dries007.tfc.world.volcano.CenteredFeatureNoise;
import net.dries007.tfc.world.volcano.CenteredFeatureNoiseSampler;

public class TFCChunkGenerator extends ChunkGenerator implements ChunkGeneratorExtension {
    public static final int SEA_LEVEL = 63;
    private static final int VENT_RIM = 3;
    /** Peak heights of cinder, strato, tuff, tuya and (last) shield volcanoes. */
    private static final int[] PEAK = {18, 45, 10, 22, 14};
    private static final Rock[] CONE_ROCK = {Rock.BASALT, Rock.ANDESITE, Rock.TUFF, Rock.BASALT, Rock.BASALT};
    private static final int SHIELD = 4;

    private final long seed;
    private final boolean nether;
    private final RegionChunkDataGenerator chunkDataGenerator;
    private final CenteredFeatureNoiseSampler[] volcanoes = new CenteredFeatureNoiseSampler[4];
    private final Noise2D baseNoise;
    private final Noise2D hillNoise;
    private final Noise2D soilNoise;
    private final Noise2D netherFloor;
    private final Noise2D netherCeiling;
    private final Noise2D netherBasalt;
    private final Map<Integer, Holder<Biome>> biomes = new ConcurrentHashMap<>();

    public TFCChunkGenerator(long seed, boolean nether) {
        this.seed = seed;
        this.nether = nether;
        Seed s = Seed.of(seed);
        this.chunkDataGenerator = new RegionChunkDataGenerator(s);
        for (int i = 0; i < volcanoes.length; i++) {
            volcanoes[i] = CenteredFeatureNoise.create(s, i);
        }
        this.baseNoise = new OpenSimplex2D(s.fork(1)).octaves(3).spread(0.01);
        this.hillNoise = new OpenSimplex2D(s.fork(2)).octaves(2).spread(0.004);
        this.soilNoise = new OpenSimplex2D(s.fork(3)).spread(0.003);
        this.netherFloor = new OpenSimplex2D(s.fork(4)).octaves(2).spread(0.02);
        this.netherCeiling = new OpenSimplex2D(s.fork(5)).octaves(2).spread(0.02);
        this.netherBasalt = new OpenSimplex2D(s.fork(6)).octaves(2).spread(0.03);
    }

    @Override
    public ChunkDataGenerator chunkDataGenerator() {
        return chunkDataGenerator;
    }

    @Override
    public Holder<Biome> getBiome(ServerLevel level, BlockPos pos) {
        if (nether) {
            return biomes.computeIfAbsent(0, k -> BuiltInRegistries.BIOME.wrapAsHolder(BuiltInRegistries.BIOME.get(Biomes.NETHER_WASTES.location())));
        }
        // Only two overworld biomes are chosen, by the hill noise alone; TFC picks among many
        // biomes.
        return hillNoise.noise(pos.getX(), pos.getZ()) > 0.2 ? TFCBiomes.HILLS : TFCBiomes.PLAINS;
    }

    @Override
    public void generate(ServerLevel level, LevelChunk chunk) {
        if (nether) {
            generateNether(level, chunk);
        } else {
            generateOverworld(level, chunk);
        }
    }

    /** Terrain height without volcanoes. */
    public int baseHeight(int x, int z) {
        double hills = Math.max(0, hillNoise.noise(x, z));
        return (int) Math.round(70 + 5 * baseNoise.noise(x, z) + 24 * hills * hills);
    }

    /** Surface height and volcano kind (-1 none) of a column. */
    private int[] surface(int x, int z) {
        int base = baseHeight(x, z);
        int best = -1;
        double bestHeight = 0;
        int bestDistance = 0;
        int bestCenterBase = base;
        for (int type = 0; type <= SHIELD; type++) {
            BlockPos center;
            int radius;
            if (type == SHIELD) {
                int gx = Math.round((float) x / Units.GRID_WIDTH_IN_BLOCK), gz = Math.round((float) z / Units.GRID_WIDTH_IN_BLOCK);
                center = RegionGenerator.hotSpotAge(seed, gx, gz) != 0 ? new BlockPos(Units.gridToBlock(gx), 0, Units.gridToBlock(gz)) : null;
                radius = RegionGenerator.SHIELD_RADIUS;
            } else {
                center = volcanoes[type].nearestCenter(x, z, TFCBiomes.VOLCANIC.getCenteredFeatureFrequency());
                radius = volcanoes[type].radius();
            }
            if (center == null) {
                continue;
            }
            double d = Math.sqrt((double) (center.getX() - x) * (center.getX() - x) + (double) (center.getZ() - z) * (center.getZ() - z));
            if (d >= radius) {
                continue;
            }
            double h = coneHeight(type, d, radius);
            if (h > bestHeight) {
                bestHeight = h;
                best = type;
                bestDistance = (int) Math.round(d * 10);
                int centerBase = baseHeight(center.getX(), center.getZ());
                double w = d <= VENT_RIM + 0.5 ? 0 : d / radius;
                bestCenterBase = (int) Math.round(centerBase * (1 - w) + base * w);
            }
        }
        if (best < 0) {
            return new int[] {base, -1, 0};
        }
        return new int[] {bestCenterBase + (int) Math.round(bestHeight), best, bestDistance};
    }

    private static double coneHeight(int type, double d, int radius) {
        int peak = PEAK[type];
        if (d <= VENT_RIM + 0.5) {
            return peak;
        }
        double t = (d - VENT_RIM - 0.5) / (radius - VENT_RIM - 0.5);
        return switch (type) {
            case CenteredFeatureNoise.CINDER -> peak * Math.pow(1 - t, 1.2);
            case CenteredFeatureNoise.STRATOVOLCANO -> peak * (1 - t) * (1 - t);
            case CenteredFeatureNoise.TUFF_RING -> peak * Math.pow(1 - t, 0.7);
            case CenteredFeatureNoise.TUYA -> t < 0.6 ? peak : peak * (1 - (t - 0.6) / 0.4);
            default -> peak * Math.pow(1 - t, 1.5);
        };
    }

    private void generateOverworld(ServerLevel level, LevelChunk chunk) {
        ChunkPos cp = chunk.getPos();
        int minY = level.getMinBuildHeight();
        RockData rocks = chunkDataGenerator.generate(cp).getRockData();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int[][] heights = new int[16][16];
        boolean[][] volcanic = new boolean[16][16];
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = cp.getMinBlockX() + dx, z = cp.getMinBlockZ() + dz;
                int[] column = surface(x, z);
                int top = column[0];
                int type = column[1];
                heights[dx][dz] = top;
                volcanic[dx][dz] = type >= 0;
                SoilBlockType.Variant variant = soilVariant(x, z);
                for (int y = minY; y <= top; y++) {
                    BlockState state;
                    if (y == minY) {
                        state = Blocks.BEDROCK.defaultBlockState();
                    } else if (type >= 0 && y > top - 6) {
                        state = TFCBlocks.rock(CONE_ROCK[type], Rock.BlockType.RAW).defaultBlockState();
                    } else if (type < 0 && y == top) {
                        state = TFCBlocks.soil(SoilBlockType.GRASS, variant).defaultBlockState();
                    } else if (type < 0 && y > top - 4) {
                        state = TFCBlocks.soil(SoilBlockType.DIRT, variant).defaultBlockState();
                    } else {
                        state = rocks.getRock(y).raw().defaultBlockState();
                    }
                    chunk.setBlockState(pos.set(x, y, z), state);
                }
                if (type >= 0 && column[2] <= 15) {
                    placeVent(chunk, pos, x, z, top, type);
                }
            }
        }
        RandomSource random = RandomSource.create(seed ^ cp.toLong() * 0x9E3779B97F4A7C15L);
        placeOres(chunk, rocks, random, minY, heights);
        placeTrees(chunk, random, heights, volcanic);
    }

    /** The 3x3 vent: magma below, a lava source one below the rim, open above. */
    private void placeVent(LevelChunk chunk, BlockPos.MutableBlockPos pos, int x, int z, int top, int type) {
        Rock rock = CONE_ROCK[type];
        Block magma = TFCBlocks.MAGMA_BLOCKS.containsKey(rock) ? TFCBlocks.MAGMA_BLOCKS.get(rock).get() : Blocks.BASALT;
        for (int y = top - 4; y <= top - 2; y++) {
            chunk.setBlockState(pos.set(x, y, z), magma.defaultBlockState());
        }
        chunk.setBlockState(pos.set(x, top - 1, z), Blocks.LAVA.defaultBlockState());
        chunk.setBlockState(pos.set(x, top, z), Blocks.AIR.defaultBlockState());
    }

    private SoilBlockType.Variant soilVariant(int x, int z) {
        SoilBlockType.Variant[] variants = SoilBlockType.Variant.values();
        double n = (soilNoise.noise(x, z) + 1) * 0.5;
        return variants[Math.min(variants.length - 1, (int) (n * variants.length))];
    }

    private void placeOres(LevelChunk chunk, RockData rocks, RandomSource random, int minY, int[][] heights) {
        Ore[] graded = {Ore.NATIVE_COPPER, Ore.CASSITERITE, Ore.HEMATITE, Ore.SPHALERITE};
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        ChunkPos cp = chunk.getPos();
        for (int i = 0; i < 6; i++) {
            int dx = random.nextInt(16), dz = random.nextInt(16);
            int y = minY + 4 + random.nextInt(Math.max(1, heights[dx][dz] - 8 - minY));
            pos.set(cp.getMinBlockX() + dx, y, cp.getMinBlockZ() + dz);
            Rock rock = rocks.getRock(y).rock();
            if (chunk.getBlockState(pos).is(rocks.getRock(y).raw())) {
                Ore ore = graded[random.nextInt(graded.length)];
                Ore.Grade grade = Ore.Grade.values()[random.nextInt(3)];
                chunk.setBlockState(pos, TFCBlocks.GRADED_ORES.get(rock).get(ore).get(grade).get().defaultBlockState());
            }
        }
    }

    private void placeTrees(LevelChunk chunk, RandomSource random, int[][] heights, boolean[][] volcanic) {
        ChunkPos cp = chunk.getPos();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int count = random.nextInt(3);
        for (int i = 0; i < count; i++) {
            int dx = 2 + random.nextInt(12), dz = 2 + random.nextInt(12);
            if (volcanic[dx][dz]) {
                continue;
            }
            Wood wood = Wood.values()[random.nextInt(Wood.values().length)];
            BlockState log = TFCBlocks.wood(wood, Wood.BlockType.LOG).defaultBlockState();
            BlockState leaves = TFCBlocks.wood(wood, Wood.BlockType.LEAVES).defaultBlockState();
            int x = cp.getMinBlockX() + dx, z = cp.getMinBlockZ() + dz;
            int ground = heights[dx][dz];
            int trunk = 4 + random.nextInt(3);
            for (int y = ground + trunk - 2; y <= ground + trunk + 1; y++) {
                int r = y > ground + trunk ? 1 : 2;
                for (int lx = -r; lx <= r; lx++) {
                    for (int lz = -r; lz <= r; lz++) {
                        if (Math.abs(lx) == r && Math.abs(lz) == r && random.nextBoolean()) {
                            continue;
                        }
                        pos.set(x + lx, y, z + lz);
                        if (chunk.getBlockState(pos).isAir()) {
                            chunk.setBlockState(pos, leaves);
                        }
                    }
                }
            }
            for (int y = ground + 1; y <= ground + trunk; y++) {
                chunk.setBlockState(pos.set(x, y, z), log);
            }
        }
    }

    private void generateNether(ServerLevel level, LevelChunk chunk) {
        ChunkPos cp = chunk.getPos();
        int minY = level.getMinBuildHeight();
        int roof = minY + 127;
        int lavaLevel = minY + 31;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = cp.getMinBlockX() + dx, z = cp.getMinBlockZ() + dz;
                int floor = minY + 32 + (int) Math.round(12 * netherFloor.noise(x, z));
                int ceiling = minY + 96 + (int) Math.round(12 * netherCeiling.noise(x, z));
                boolean basalt = netherBasalt.noise(x, z) > 0.35;
                for (int y = minY; y <= roof; y++) {
                    BlockState state;
                    if (y == minY || y == roof) {
                        state = Blocks.BEDROCK.defaultBlockState();
                    } else if (y <= floor || y >= ceiling) {
                        state = basalt && y <= floor && y > floor - 4 ? Blocks.BASALT.defaultBlockState() : Blocks.NETHERRACK.defaultBlockState();
                    } else if (y <= lavaLevel) {
                        state = Blocks.LAVA.defaultBlockState();
                    } else {
                        continue;
                    }
                    chunk.setBlockState(pos.set(x, y, z), state);
                }
            }
        }
    }
}
