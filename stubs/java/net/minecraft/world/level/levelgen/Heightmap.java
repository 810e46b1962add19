// Stand-in for Minecraft Heightmap: per chunk column, the lowest y above the highest block of a kind.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    private final int[] data = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(data, chunk.getMinBuildHeight());
    }

    public int getFirstAvailable(int x, int z) {
        return data[index(x, z)];
    }

    public void setHeight(int x, int z, int height) {
        data[index(x, z)] = height;
    }

    public boolean update(int x, int y, int z, BlockState state) {
        int first = getFirstAvailable(x, z);
        if (y <= first - 2) {
            return false;
        }
        if (type.isOpaque().test(state)) {
            if (y >= first) {
                setHeight(x, z, y + 1);
                return true;
            }
        } else if (first - 1 == y) {
            recomputeColumn(x, z, y - 1);
            return true;
        }
        return false;
    }

    public void recomputeColumn(int x, int z, int startY) {
        int min = chunk.getMinBuildHeight();
        for (int y = startY; y >= min; y--) {
            if (type.isOpaque().test(chunk.getBlockState(x, y, z))) {
                setHeight(x, z, y + 1);
                return;
            }
        }
        setHeight(x, z, min);
    }

    private static int index(int x, int z) {
        // Masks both coordinates to 0–15, so x = 17 reads column 1; Minecraft's Heightmap uses x +
        // z * 16 unmasked, and its bit storage throws for an index outside 0–255.
        return (x & 15) + (z & 15) * 16;
    }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.isAir()),
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !(s.getBlock() instanceof LeavesBlock));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
