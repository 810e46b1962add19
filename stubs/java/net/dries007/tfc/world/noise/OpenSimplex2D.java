// Stand-in for TFC OpenSimplex2D: seeded smooth 2D gradient noise in [-1, 1] with octaves and spread.
package net.dries007.tfc.world.noise;

public class OpenSimplex2D implements Noise2D {
    private final long seed;
    private final int octaves;
    private final double frequency;

    public OpenSimplex2D(long seed) {
        this(seed, 1, 1);
    }

    private OpenSimplex2D(long seed, int octaves, double frequency) {
        this.seed = seed;
        this.octaves = octaves;
        this.frequency = frequency;
    }

    public OpenSimplex2D octaves(int octaves) {
        return new OpenSimplex2D(seed, Math.max(1, octaves), frequency);
    }

    @Override
    public OpenSimplex2D spread(double scale) {
        return new OpenSimplex2D(seed, octaves, frequency * scale);
    }

    @Override
    public double noise(double x, double z) {
        double sum = 0, amp = 1, norm = 0, f = frequency;
        for (int i = 0; i < octaves; i++) {
            sum += amp * single(seed + i * 0x9E3779B97F4A7C15L, x * f, z * f);
            norm += amp;
            amp *= 0.5;
            f *= 2;
        }
        return sum / norm;
    }

    /**
     * Each octave here blends the gradients at the four corners of a square grid with a quintic
     * fade, then clamps the result to [-1, 1]; TFC's OpenSimplex2D instead evaluates OpenSimplex2
     * noise on a simplex lattice, so the values at a given point differ.
     */
    private static double single(long seed, double x, double z) {
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        double u = fade(fx), v = fade(fz);
        double a = grad(seed, x0, z0, fx, fz);
        double b = grad(seed, x0 + 1, z0, fx - 1, fz);
        double c = grad(seed, x0, z0 + 1, fx, fz - 1);
        double d = grad(seed, x0 + 1, z0 + 1, fx - 1, fz - 1);
        double r = lerp(v, lerp(u, a, b), lerp(u, c, d)) * 1.42;
        return Math.max(-1, Math.min(1, r));
    }

    private static double grad(long seed, int ix, int iz, double dx, double dz) {
        long h = hash(seed, ix, iz);
        double angle = (h >>> 11) * 0x1.0p-53 * Math.PI * 2;
        return Math.cos(angle) * dx + Math.sin(angle) * dz;
    }

    static long hash(long seed, int x, int z) {
        long h = seed ^ (x * 0x632BE59BD9B4E019L) ^ (z * 0x85157AF5L * 0x9E3779B97F4A7C15L);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
