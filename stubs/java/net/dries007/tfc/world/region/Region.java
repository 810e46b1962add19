// Stand-in for TFC Region: a square of grid cells (points) generated together.
package net.dries007.tfc.world.region;

import java.util.List;

public class Region {
    public static final int SIZE = 4;

    private final int minX;
    private final int minZ;
    private final List<Point> points;

    public Region(int minX, int minZ, List<Point> points) {
        this.minX = minX;
        this.minZ = minZ;
        this.points = points;
    }

    public List<Point> points() {
        return points;
    }

    public Point at(int gridX, int gridZ) {
        return points.get((gridX - minX) * SIZE + (gridZ - minZ));
    }

    public static class Point {
        public final int x;
        public final int z;
        public int hotSpotAge;
        public final long rockSeed;

        public Point(int x, int z, int hotSpotAge, long rockSeed) {
            this.x = x;
            this.z = z;
            this.hotSpotAge = hotSpotAge;
            this.rockSeed = rockSeed;
        }
    }
}
