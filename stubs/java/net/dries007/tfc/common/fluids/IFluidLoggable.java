// Stand-in for TFC IFluidLoggable: a block that holds one of its FluidProperty's fluids as a source.
package net.dries007.tfc.common.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

public interface IFluidLoggable extends LiquidBlockContainer {
    FluidProperty getFluidProperty();

    default FluidState getFluidState(BlockState state) {
        Fluid fluid = state.getValue(getFluidProperty()).getFluid();
        return fluid == Fluids.EMPTY ? Fluids.EMPTY.defaultFluidState() : fluid.defaultFluidState();
    }

    @Override
    default boolean canPlaceLiquid(@Nullable Player player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        return state.getValue(getFluidProperty()).getFluid() == Fluids.EMPTY && fluid != Fluids.EMPTY && getFluidProperty().canContain(fluid);
    }

    @Override
    default boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidState) {
        if (!fluidState.isSource() || !canPlaceLiquid(null, level, pos, state, fluidState.getType())) {
            return false;
        }
        if (!level.isClientSide()) {
            level.setBlock(pos, state.setValue(getFluidProperty(), getFluidProperty().keyFor(fluidState.getType())), Block.UPDATE_ALL);
            level.scheduleTick(pos, fluidState.getType(), fluidState.getType().getTickDelay(level));
        }
        return true;
    }
}
