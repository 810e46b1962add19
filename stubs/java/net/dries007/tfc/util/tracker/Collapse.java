// Stand-in for TFC Collapse: an ongoing collapse: its centre, the positions to try next, and its reach.
package net.dries007.tfc.util.tracker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class Collapse {
    final BlockPos centerPos;
    List<BlockPos> nextPositions;
    final double radiusSquared;

    public Collapse(BlockPos centerPos, List<BlockPos> nextPositions, double radiusSquared) {
        this.centerPos = centerPos.immutable();
        this.nextPositions = new ArrayList<>(nextPositions);
        this.radiusSquared = radiusSquared;
    }
}
