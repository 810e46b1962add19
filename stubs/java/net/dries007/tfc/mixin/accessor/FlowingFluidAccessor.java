// Stand-in for TFC's FlowingFluid accessor: the stand-in FlowingFluid implements it directly.
package net.dries007.tfc.mixin.accessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface FlowingFluidAccessor {
    boolean invoke$canPassThroughWall(Direction direction, BlockGetter level, BlockPos pos, BlockState state, BlockPos nextPos, BlockState nextState);
}
