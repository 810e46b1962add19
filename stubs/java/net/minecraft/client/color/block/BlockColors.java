// Stand-in for Minecraft BlockColors: block → tint function table; -1 means "no tint".
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Starts empty: none of the vanilla tints (grass, foliage, water) that Minecraft's createDefault
 * registers are present.
 */
public class BlockColors {
    private final Map<Block, BlockColor> colors = new HashMap<>();

    public synchronized void register(BlockColor color, Block... blocks) {
        for (Block block : blocks) {
            colors.put(block, color);
        }
    }

    public synchronized boolean hasColor(Block block) {
        return colors.containsKey(block);
    }

    public synchronized int getColor(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor color = colors.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }
}
