// Stand-in for TFC Seed: a world seed with derived sub-seeds.
package net.dries007.tfc.world;

public record Seed(long seed) {
    public static Seed of(long seed) {
        return new Seed(seed);
    }

    public long fork(long salt) {
        long h = seed * 0x5DEECE66DL + salt * 0x9E3779B97F4A7C15L;
        h ^= h >>> 31;
        return h * 0xBF58476D1CE4E5B9L;
    }
}
