package belbelia.util.noise;

import net.dries007.tfc.world.noise.OpenSimplex2D;

/**
 * 2D Cellular noise implementation with density functionality
 */
public final class DensityCellular2D
{
    public final long seed;
    public final OpenSimplex2D densityNoise;
    public final double regionSize;
    public final double spread;
    public final int minPoints, maxPoints;

    /**
     * Cellular noise where each unit grid cell holds between minPoints and maxPoints feature
     * points, with the count picked by simplex noise.
     */
    public DensityCellular2D(long seed, double regionSize, double spread, int minPointsPerRegion, int maxPointsPerRegion)
    {
        this(seed, new OpenSimplex2D(seed), regionSize, spread, minPointsPerRegion, maxPointsPerRegion);
    }

    public DensityCellular2D(long seed, OpenSimplex2D densityNoise, double regionSize, double spread, int minPointsPerRegion, int maxPointsPerRegion)
    {
        this.seed = seed;
        this.densityNoise = densityNoise;
        this.regionSize = regionSize;
        this.spread = spread;
        // Clamps so that every cell has at least one point and max is never below min. For
        // example, (0, -5) becomes (1, 1).
        this.minPoints = Math.max(1, minPointsPerRegion);
        this.maxPoints = Math.max(this.minPoints, maxPointsPerRegion);
    }

    /**
     * Returns a new instance that shares the density noise. The receiver is unchanged.
     */
    public DensityCellular2D spread(double spread)
    {
        return new DensityCellular2D(seed, densityNoise, regionSize, spread, minPoints, maxPoints);
    }

    /**
     * The nearest feature point (in scaled coordinates) and its id
     */
    public record Cell(double x, double z, long id) {}

    public Cell cell(double xIn, double zIn)
    {
        // Scales input coordinates by regionSize and spread
        double x = xIn / regionSize * spread;
        // Example: regionSize 400 and spread 1 turn x = 1000 into 2.5, so one grid cell spans 400
        // blocks.
        double z = zIn / regionSize * spread;

        // Determine the integer grid coordinate corresponding to the current (scaled) position
        int ix = fastFloor(x);
        int iz = fastFloor(z);

        // Initialize best distance and best cell position
        double bestDist = Double.MAX_VALUE;
        double bestX = 0, bestZ = 0;
        long bestId = 0;

        // Iterate over the 3x3 neighborhood around (ix, iz)
        for (int dx = -1; dx <= 1; dx++)
        {
            for (int dz = -1; dz <= 1; dz++)
            {
                int cx = ix + dx;
                int cz = iz + dz;

                // Compute point density in this cell
                double d = densityNoise.noise(cx * 0.1, cz * 0.1);
                // Remap from [-1, 1] to [0, 1]
                double t = (d + 1) * 0.5;
                // Determine how many points to generate within this cell based on density
                int count = minPoints + (int) Math.round(t * (maxPoints - minPoints));

                // Generate each point
                for (int i = 0; i < count; i++)
                {
                    // Compute a stable hash (unique seed for this cell+index)
                    long id = hash(cx, cz, i);

                    // Compute jittered point position within the cell
                    double px = cx + jitter(id);
                    // Multiplying the id moves different bits into the low 24 used by jitter, so z
                    // is not a copy of x.
                    double pz = cz + jitter(id * 0x9E3779B97F4A7C15L);

                    // Compute squared Euclidean distance from the actual position
                    double ddx = px - x;
                    double ddz = pz - z;
                    double dist = ddx * ddx + ddz * ddz;

                    // If this is the closest point so far, update the best
                    if (dist < bestDist)
                    {
                        bestDist = dist;
                        bestX = px;
                        bestZ = pz;
                        bestId = id;
                    }
                }
            }
        }
        // The coordinates are in scaled grid units, not blocks. Point positions and id depend only
        // on cell and index, while the seed affects only the point count.
        return new Cell(bestX, bestZ, bestId);
    }

    public static int fastFloor(double v)
    {
        // The cast truncates toward zero, so negative fractions need one less. For example, -2.5
        // casts to -2 and returns -3, while -3.0 stays -3.
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    public static long hash(long a, long b, long c)
    {
        // Combines the three inputs, then mixes with shift-xor-multiply rounds so nearby cells
        // give unrelated bits.
        long h = a * 0x9E3779B97F4A7C15L
            ^ b * 0xC2B2AE3D27D4EB4FL
            ^ c * 0x165667B19E3779F9L;
        h ^= (h >> 33);
        h *= 0xFF51AFD7ED558CCDL;
        h ^= (h >> 33);
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= (h >> 33);
        return h;
    }

    public static double jitter(long h)
    {
        // Uses the low 24 bits, scaled to the inclusive range [0, 1]. For example, 0xFFFFFF gives
        // 1.0.
        return (h & 0xFFFFFF) / (double)0xFFFFFF;
    }
}
