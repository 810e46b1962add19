// Stand-in for TFC Noise2D: a 2D noise function with small combinators.
package net.dries007.tfc.world.noise;

@FunctionalInterface
public interface Noise2D {
    double noise(double x, double z);

    default Noise2D spread(double scale) {
        return (x, z) -> noise(x * scale, z * scale);
    }

    default Noise2D scaled(double min, double max) {
        return (x, z) -> min + (noise(x, z) + 1) * 0.5 * (max - min);
    }

    default Noise2D clampedScaled(double min, double max) {
        return (x, z) -> {
            double v = Math.max(-1, Math.min(1, noise(x, z)));
            return min + (v + 1) * 0.5 * (max - min);
        };
    }

    default Noise2D add(Noise2D other) {
        return (x, z) -> noise(x, z) + other.noise(x, z);
    }
}
