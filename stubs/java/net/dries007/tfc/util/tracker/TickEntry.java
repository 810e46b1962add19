// Stand-in for TFC TickEntry: a position waiting a number of ticks in a WorldTracker queue.
package net.dries007.tfc.util.tracker;

import net.minecraft.core.BlockPos;

public class TickEntry {
    private final BlockPos pos;
    private int ticks;

    public TickEntry(BlockPos pos, int ticks) {
        this.pos = pos.immutable();
        this.ticks = ticks;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Counts down one tick; true once the wait is over. */
    public boolean tick() {
        return --ticks <= 0;
    }
}
