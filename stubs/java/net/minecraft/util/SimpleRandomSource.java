// Stand-in for Minecraft's default RandomSource implementation: a 48-bit linear congruential generator.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;

public class SimpleRandomSource implements RandomSource {
    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long INCREMENT = 0xBL;
    private static final long MASK = (1L << 48) - 1;

    /**
     * This is a plain field. Minecraft's legacy random source keeps its seed in an atomic and
     * throws when two threads use it at once; this one does no such check.
     */
    private long seed;
    private double nextGaussian;
    private boolean haveNextGaussian;

    public SimpleRandomSource(long seed) {
        setSeed(seed);
    }

    @Override
    public void setSeed(long seed) {
        this.seed = (seed ^ MULTIPLIER) & MASK;
        this.haveNextGaussian = false;
    }

    private int next(int bits) {
        seed = seed * MULTIPLIER + INCREMENT & MASK;
        return (int) (seed >> 48 - bits);
    }

    @Override
    public RandomSource fork() {
        return new SimpleRandomSource(nextLong());
    }

    @Override
    public PositionalRandomFactory forkPositional() {
        long base = nextLong();
        return (x, y, z) -> {
            long h = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
            h = h * h * 42317861L + h * 11L;
            return new SimpleRandomSource(h >> 16 ^ base);
        };
    }

    @Override
    public int nextInt() {
        return next(32);
    }

    @Override
    public int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("Bound must be positive");
        }
        if ((bound & -bound) == bound) {
            return (int) ((long) bound * next(31) >> 31);
        }
        int bits;
        int value;
        do {
            bits = next(31);
            value = bits % bound;
        } while (bits - value + (bound - 1) < 0);
        return value;
    }

    @Override
    public long nextLong() {
        return ((long) next(32) << 32) + next(32);
    }

    @Override
    public boolean nextBoolean() {
        return next(1) != 0;
    }

    @Override
    public float nextFloat() {
        return next(24) * 5.9604645E-8F;
    }

    @Override
    public double nextDouble() {
        return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
    }

    @Override
    public double nextGaussian() {
        if (haveNextGaussian) {
            haveNextGaussian = false;
            return nextGaussian;
        }
        double v1;
        double v2;
        double s;
        do {
            v1 = 2 * nextDouble() - 1;
            v2 = 2 * nextDouble() - 1;
            s = v1 * v1 + v2 * v2;
        } while (s >= 1 || s == 0);
        double multiplier = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
        nextGaussian = v2 * multiplier;
        haveNextGaussian = true;
        return v1 * multiplier;
    }
}
