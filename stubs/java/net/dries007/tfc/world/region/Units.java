// Stand-in for TFC Units: conversions between block and region-grid coordinates (one grid cell = 128 blocks).
package net.dries007.tfc.world.region;

public final class Units {
    public static final int GRID_BITS = 7;
    public static final int GRID_WIDTH_IN_BLOCK = 1 << GRID_BITS;

    private Units() {}

    public static int blockToGrid(int block) {
        return block >> GRID_BITS;
    }

    public static int gridToBlock(int grid) {
        return grid << GRID_BITS;
    }
}
