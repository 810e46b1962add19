/*
 * Holds a 16 by 16 int grid and an update tick that starts at -1.
 */
package belbelia.util;

public final class ExposureMap {
    public final int[][] minSurface = new int[16][16];
    public long lastUpdateTick = -1;
}
