// Stand-in for Minecraft LevelChunkSection: a 16x16x16 cube of block states, with a count of its changes for the client's section meshes.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonEmptyCount;
    private int tickingCount;
    /**
     * A change counter with no counterpart in Minecraft's LevelChunkSection.
     */
    private int version;

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        version++;
        if (!old.isAir()) {
            nonEmptyCount--;
        }
        if (!state.isAir()) {
            nonEmptyCount++;
        }
        if (isTicking(old)) {
            tickingCount--;
        }
        if (isTicking(state)) {
            tickingCount++;
        }
        return old;
    }

    private static boolean isTicking(BlockState state) {
        return state.isRandomlyTicking() || state.getFluidState().isRandomlyTicking();
    }

    public int version() {
        return version;
    }

    public boolean hasOnlyAir() {
        return nonEmptyCount == 0;
    }

    public boolean isRandomlyTicking() {
        return tickingCount > 0;
    }
}
