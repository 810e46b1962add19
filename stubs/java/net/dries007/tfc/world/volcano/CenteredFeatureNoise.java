// Stand-in for TFC CenteredFeatureNoise: the four volcano kinds share one 128-block grid, at most one per cell, none next to a hotspot; the four cells around spawn always hold one of each.
package net.dries007.tfc.world.volcano;

import net.dries007.tfc.world.Seed;
import net.dries007.tfc.world.region.RegionGenerator;
import net.dries007.tfc.world.region.Units;

public final class CenteredFeatureNoise {
    public static final int CINDER = 0;
    public static final int STRATOVOLCANO = 1;
    public static final int TUFF_RING = 2;
    public static final int TUYA = 3;
    public static final int SPACING = Units.GRID_WIDTH_IN_BLOCK;
    private static final int[] RADIUS = {20, 40, 24, 28};

    private CenteredFeatureNoise() {}

    public static CenteredFeatureNoiseSampler cinder(Seed seed) {
        return create(seed, CINDER);
    }

    public static CenteredFeatureNoiseSampler stratovolcano(Seed seed) {
        return create(seed, STRATOVOLCANO);
    }

    public static CenteredFeatureNoiseSampler tuffRing(Seed seed) {
        return create(seed, TUFF_RING);
    }

    public static CenteredFeatureNoiseSampler tuya(Seed seed) {
        return create(seed, TUYA);
    }

    public static CenteredFeatureNoiseSampler create(Seed seed, int type) {
        return new CenteredFeatureNoiseSampler(seed.seed(), SPACING, RADIUS[type], type);
    }

    /** Which volcano kind grid cell (cellX, cellZ) holds, or -1. Cell (i, j) spans blocks [128i, 128i + 128). */
    static int typeAt(long seed, int cellX, int cellZ, float frequency) {
        if (cellX >= -1 && cellX <= 0 && cellZ >= -1 && cellZ <= 0) {
            return (cellX + 1) + 2 * (cellZ + 1);
        }
        for (int i = 0; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                if (RegionGenerator.hotSpotAge(seed, cellX + i, cellZ + j) != 0) {
                    return -1;
                }
            }
        }
        long h = RegionGenerator.cellHash(seed ^ 0x7A1L, cellX, cellZ);
        if (CenteredFeatureNoiseSampler.unit(h) >= frequency) {
            return -1;
        }
        return (int) Math.floorMod(h >> 40, 4);
    }
}
