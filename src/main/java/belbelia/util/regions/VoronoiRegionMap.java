package belbelia.util.regions;

import java.util.List;

import belbelia.util.noise.DensityCellular2D;

@SuppressWarnings("ClassCanBeRecord")
public final class VoronoiRegionMap<T> {
    public final DensityCellular2D noise;
    public final List<T> values;
    public final long seed;

    public VoronoiRegionMap(long seed, List<T> values, DensityCellular2D noise) {
        this.seed = seed;
        this.noise = noise;
        this.values = values;
    }

    public T get(double x, double z) {
        final DensityCellular2D.Cell cell = noise.cell(x, z);
        // Scramble the cell id and the map's seed with a 64-bit mixing function, then map it onto the value list
        long h = cell.id() ^ seed;
        h ^= h >> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        h ^= h >> 33;
        // An empty value list throws ArithmeticException here, as the remainder divides by zero.
        int index = (int) (h % values.size());
        // The remainder keeps h's sign; adding size folds it back, e.g. -3 with size 5 gives 2.
        if (index < 0) {
            index += values.size();
        }
        return values.get(index);
    }
}
