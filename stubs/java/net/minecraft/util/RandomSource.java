// Stand-in for Minecraft RandomSource: a seedable random number source.
package net.minecraft.util;

import net.minecraft.world.level.levelgen.PositionalRandomFactory;

public interface RandomSource {
    static RandomSource create() {
        // The unseeded source mixes the clock with the thread id, whereas Minecraft takes its seed
        // from a unique-seed generator.
        return new SimpleRandomSource(System.nanoTime() ^ 0x5DEECE66DL * Thread.currentThread().threadId());
    }

    static RandomSource create(long seed) {
        return new SimpleRandomSource(seed);
    }

    RandomSource fork();

    PositionalRandomFactory forkPositional();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int origin, int bound) {
        if (origin >= bound) {
            throw new IllegalArgumentException("bound - origin is non positive");
        }
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return nextInt(max - min + 1) + min;
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double center, double spread) {
        return center + spread * (nextDouble() - nextDouble());
    }
}
