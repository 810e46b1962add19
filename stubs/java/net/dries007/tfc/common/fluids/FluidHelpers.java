// Stand-in for TFC FluidHelpers: fluid ticking for fluid-logged blocks and TFC's mixing rule for new flowing fluid.
package net.dries007.tfc.common.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.event.EventHooks;

import net.dries007.tfc.mixin.accessor.FlowingFluidAccessor;

public final class FluidHelpers {
    private FluidHelpers() {}

    /** Schedules a tick for the fluid held at pos, if any. */
    public static void tickFluid(LevelAccessor level, BlockPos pos, BlockState state) {
        FluidState fluid = state.getFluidState();
        if (!fluid.isEmpty()) {
            level.scheduleTick(pos, fluid.getType(), fluid.getType().getTickDelay(level));
        }
    }

    /**
     * The fluid that should be at pos, given its neighbours: fluid above falls in, two or more horizontal sources
     * (over a solid or source block) make a source, otherwise the strongest neighbour less the drop-off.
     * Different fluids mix by taking the strongest neighbour.
     */
    public static FluidState getNewFluidWithMixing(FlowingFluid self, Level level, BlockPos pos, BlockState blockStateIn, int dropOff) {
        FlowingFluidAccessor access = (FlowingFluidAccessor) self;
        int maxAmount = 0;
        int sources = 0;
        FlowingFluid strongest = self;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjPos = pos.relative(direction);
            BlockState adjState = level.getBlockState(adjPos);
            FluidState adjFluid = adjState.getFluidState();
            if (adjFluid.getType() instanceof FlowingFluid flowing && access.invoke$canPassThroughWall(direction, level, pos, blockStateIn, adjPos, adjState)) {
                if (adjFluid.isSource() && flowing.isSame(self) && EventHooks.canCreateFluidSource(level, adjPos, adjState)) {
                    sources++;
                }
                if (adjFluid.getAmount() > maxAmount) {
                    maxAmount = adjFluid.getAmount();
                    strongest = flowing;
                }
            }
        }
        if (sources >= 2 && self.canConvertToSource(level)) {
            BlockState below = level.getBlockState(pos.below());
            FluidState belowFluid = below.getFluidState();
            if (below.isSolid() || (belowFluid.isSource() && belowFluid.getType().isSame(self))) {
                return self.getSource(false);
            }
        }
        BlockPos abovePos = pos.above();
        BlockState aboveState = level.getBlockState(abovePos);
        FluidState aboveFluid = aboveState.getFluidState();
        if (!aboveFluid.isEmpty() && aboveFluid.getType() instanceof FlowingFluid above
            && access.invoke$canPassThroughWall(Direction.UP, level, pos, blockStateIn, abovePos, aboveState)) {
            return above.getFlowing(8, true);
        }
        int amount = maxAmount - dropOff;
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : strongest.getFlowing(amount, false);
    }
}
