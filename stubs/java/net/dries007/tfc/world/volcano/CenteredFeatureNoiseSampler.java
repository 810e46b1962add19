// Stand-in for TFC CenteredFeatureNoiseSampler: seeded feature centres on a jittered grid; centre lookup and distance easing.
package net.dries007.tfc.world.volcano;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

import net.dries007.tfc.world.biome.BiomeExtension;
import net.dries007.tfc.world.region.RegionGenerator;

public class CenteredFeatureNoiseSampler {
    private final long seed;
    private final int spacing;
    private final int radius;
    private final int type;

    /** An independent grid: each cell of size {@code spacing} holds one centre when its hash is under the frequency. */
    public CenteredFeatureNoiseSampler(long seed, int spacing, int radius) {
        this(seed, spacing, radius, -1);
    }

    CenteredFeatureNoiseSampler(long seed, int spacing, int radius, int type) {
        this.seed = seed;
        this.spacing = spacing;
        this.radius = radius;
        this.type = type;
    }

    public int radius() {
        return radius;
    }

    public float getFrequency(BiomeExtension ext) {
        return ext.getCenteredFeatureFrequency();
    }

    @Nullable
    public BlockPos calculateCenter(BlockPos pos, BiomeExtension ext) {
        return calculateCenter(pos.getX(), pos.getY(), pos.getZ(), getFrequency(ext));
    }

    /** The centre whose feature reaches (x, z) (within its radius plus a chunk and a half), or null. */
    @Nullable
    public BlockPos calculateCenter(int x, int y, int z, float frequency) {
        BlockPos center = nearestCenter(x, z, frequency);
        if (center == null) {
            return null;
        }
        double reach = radius + 24;
        double dx = center.getX() - x, dz = center.getZ() - z;
        return dx * dx + dz * dz <= reach * reach ? new BlockPos(center.getX(), y, center.getZ()) : null;
    }

    /** 1 at the centre, falling smoothly to 0 at the feature's radius. */
    public float calculateEasing(int x, int z, float frequency) {
        BlockPos center = nearestCenter(x, z, frequency);
        if (center == null) {
            return 0;
        }
        double d = Math.sqrt(center.distSqr(new BlockPos(x, center.getY(), z)));
        double t = Math.max(0, Math.min(1, 1 - d / radius));
        return (float) (t * t * (3 - 2 * t));
    }

    @Nullable
    public BlockPos nearestCenter(int x, int z, float frequency) {
        int cx = Math.floorDiv(x - spacing / 2, spacing), cz = Math.floorDiv(z - spacing / 2, spacing);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = -1; i <= 2; i++) {
            for (int j = -1; j <= 2; j++) {
                BlockPos c = cellCenter(cx + i, cz + j, frequency);
                if (c != null) {
                    double dx = c.getX() - x, dz = c.getZ() - z;
                    double d = dx * dx + dz * dz;
                    if (d < bestDist) {
                        bestDist = d;
                        best = c;
                    }
                }
            }
        }
        return best;
    }

    /** The centre of grid cell (cellX, cellZ), or null when that cell has no feature of this kind. */
    @Nullable
    protected BlockPos cellCenter(int cellX, int cellZ, float frequency) {
        if (frequency <= 0 || !hasFeature(cellX, cellZ, frequency)) {
            return null;
        }
        long h = RegionGenerator.cellHash(seed ^ 0xC3A5C85C97CB3127L, cellX, cellZ);
        int jitter = spacing / 8;
        int ox = (int) Math.floorMod(h, 2 * jitter + 1) - jitter;
        int oz = (int) Math.floorMod(h >> 20, 2 * jitter + 1) - jitter;
        return new BlockPos(cellX * spacing + spacing / 2 + ox, 0, cellZ * spacing + spacing / 2 + oz);
    }

    protected boolean hasFeature(int cellX, int cellZ, float frequency) {
        if (type < 0) {
            return unit(RegionGenerator.cellHash(seed, cellX, cellZ)) < frequency;
        }
        return CenteredFeatureNoise.typeAt(seed, cellX, cellZ, frequency) == type;
    }

    static double unit(long hash) {
        return (hash >>> 11) * 0x1.0p-53;
    }
}
