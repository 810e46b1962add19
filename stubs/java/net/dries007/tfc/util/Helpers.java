// Stand-in for TFC Helpers: tag tests, block removal and small random helpers.
package net.dries007.tfc.util;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class Helpers {
    public static final Direction[] DIRECTIONS = Direction.values();

    private Helpers() {}

    public static boolean isBlock(BlockState state, TagKey<Block> tag) {
        return state.is(tag);
    }

    public static boolean isBlock(BlockState state, Block block) {
        return state.is(block);
    }

    public static boolean isBlock(Block block, TagKey<Block> tag) {
        return block.defaultBlockState().is(tag);
    }

    public static boolean isFluid(FluidState state, TagKey<Fluid> tag) {
        return state.is(tag);
    }

    public static boolean isFluid(Fluid fluid, TagKey<Fluid> tag) {
        return fluid.defaultFluidState().is(tag);
    }

    public static boolean isItem(ItemStack stack, TagKey<Item> tag) {
        return stack.is(tag);
    }

    /** Removes the block, leaving its fluid behind. */
    public static void removeBlock(LevelAccessor level, BlockPos pos, int flags) {
        level.setBlock(pos, level.getFluidState(pos).createLegacyBlock(), flags);
    }

    /** A triangular distribution in [-1, 1], peaked at 0. */
    public static float triangle(RandomSource random) {
        return random.nextFloat() - random.nextFloat();
    }
}
