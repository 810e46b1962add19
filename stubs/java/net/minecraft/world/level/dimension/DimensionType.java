// Stand-in for Minecraft DimensionType: the fixed traits of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean ultraWarm, boolean hasCeiling, int minY, int height) {
    public static final DimensionType OVERWORLD_TYPE = new DimensionType(false, false, -64, 384);
    public static final DimensionType NETHER_TYPE = new DimensionType(true, true, 0, 256);
}
