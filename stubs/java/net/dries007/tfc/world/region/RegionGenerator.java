// Stand-in for TFC RegionGenerator: seeded grid cells with hotspot ages (shield volcanoes on some grid corners) and rock seeds.
package net.dries007.tfc.world.region;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.dries007.tfc.world.Seed;
import net.dries007.tfc.world.noise.Noise2D;

public class RegionGenerator {
    public static final int SHIELD_RADIUS = 48;

    public final Noise2D hotSpotAgeNoise;
    private final long seed;
    private final Map<Long, Region> regions = new ConcurrentHashMap<>();

    public RegionGenerator(Seed seed) {
        this.seed = seed.seed();
        this.hotSpotAgeNoise = (x, z) -> {
            int gx = Math.round((float) (x / Units.GRID_WIDTH_IN_BLOCK));
            int gz = Math.round((float) (z / Units.GRID_WIDTH_IN_BLOCK));
            double dx = x - Units.gridToBlock(gx), dz = z - Units.gridToBlock(gz);
            return dx * dx + dz * dz < SHIELD_RADIUS * SHIELD_RADIUS ? hotSpotAge(this.seed, gx, gz) : 0;
        };
    }

    public Region getOrCreateRegion(int gridX, int gridZ) {
        int rx = Math.floorDiv(gridX, Region.SIZE), rz = Math.floorDiv(gridZ, Region.SIZE);
        return regions.computeIfAbsent(((long) rx << 32) ^ (rz & 0xFFFFFFFFL), k -> {
            List<Region.Point> points = new ArrayList<>();
            for (int i = 0; i < Region.SIZE; i++) {
                for (int j = 0; j < Region.SIZE; j++) {
                    int gx = rx * Region.SIZE + i, gz = rz * Region.SIZE + j;
                    points.add(new Region.Point(gx, gz, hotSpotAge(seed, gx, gz), cellHash(seed ^ 0x5EEDL, gx, gz)));
                }
            }
            return new Region(rx * Region.SIZE, rz * Region.SIZE, points);
        });
    }

    public Region.Point getPoint(int gridX, int gridZ) {
        return getOrCreateRegion(gridX, gridZ).at(gridX, gridZ);
    }

    /** Hotspot age 1..4 of the grid corner (gx, gz), or 0. The corner at (256, 0) is always an active hotspot; none next to spawn. */
    public static int hotSpotAge(long seed, int gx, int gz) {
        // This fixed grid corner is a stub rule. TFC places hotspots during its seeded region
        // generation and has no set corner that always holds one.
        if (gx == 2 && gz == 0) {
            return 1;
        }
        if (Math.abs(gx) <= 1 && Math.abs(gz) <= 1) {
            return 0;
        }
        long h = cellHash(seed ^ 0x407L, gx, gz);
        if (Math.floorMod(h, 12) != 0) {
            return 0;
        }
        return 1 + (int) Math.floorMod(h >> 8, 4);
    }

    public static long cellHash(long seed, int x, int z) {
        long h = seed ^ (x * 0x632BE59BD9B4E019L) ^ (z * 0x9E3779B97F4A7C15L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }
}
