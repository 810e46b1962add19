/*
 * Takes over TFC's fluid spread for fluids in the finite-fluids tag when the config toggle is on,
 * running at the head of getNewFluidWithMixing and cancelling it with its own result. It scans the
 * four horizontal neighbours for the highest fluid amount while counting adjacent sources per
 * fluid, then checks the block above, and builds the returned state from those. Every neighbour is
 * first tested with TFC's wall-passing check through the flowing-fluid accessor.
 */
package belbelia.mixin;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;

import net.dries007.tfc.common.fluids.FluidHelpers;
import net.dries007.tfc.mixin.accessor.FlowingFluidAccessor;
import net.dries007.tfc.util.Helpers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.event.EventHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import belbelia.common.TFCVTags;
import belbelia.config.Config;

@Mixin(value = FluidHelpers.class, priority = 1000)
public abstract class FluidHelpersMixin {

    // Replaces fluid spreading for finite fluids: the strongest adjacent fluid wins, fluid above always flows down
    @Inject(method = "getNewFluidWithMixing", at = @At("HEAD"), cancellable = true, remap = false)
    private static void inject$getNewFluidWithMixing(FlowingFluid self, Level level, BlockPos pos, BlockState blockStateIn, int dropOff, CallbackInfoReturnable<FluidState> cir) {
        // Returning without setting a value lets the original TFC method run unchanged for other
        // fluids or when the toggle is off.
        if (!Helpers.isFluid(self, TFCVTags.Fluids.FINITE_FLUIDS) || !Config.COMMON.toggleFiniteWater.get()) return;

        int maxAdjacentAmount = 0;
        FlowingFluid dominantFluid = self;

        // Counts horizontally adjacent source blocks per fluid type; a source only counts if the
        // fluid event hook allows source creation at its position.
        Object2IntArrayMap<FlowingFluid> adjacentSources = new Object2IntArrayMap<>(2);
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjPos = pos.relative(direction);
            BlockState adjState = level.getBlockState(adjPos);
            FluidState adjFluid = adjState.getFluidState();

            if (!(adjFluid.getType() instanceof FlowingFluid adjFlowingFluid)) continue;

            if (((FlowingFluidAccessor) self).invoke$canPassThroughWall(direction, level, pos, blockStateIn, adjPos, adjState)) {
                if (adjFluid.isSource() && EventHooks.canCreateFluidSource(level, adjPos, adjState)) {
                    adjacentSources.mergeInt(adjFlowingFluid, 1, Integer::sum);
                }

                // Higher amount wins; on a tie a neighbour of the same fluid as self takes over,
                // so with amounts 5, 7, 7 the second 7 wins only if it matches self.
                if (adjFluid.getAmount() > maxAdjacentAmount || (adjFluid.getAmount() == maxAdjacentAmount && self.isSame(adjFluid.getType()))) {
                    maxAdjacentAmount = adjFluid.getAmount();
                    dominantFluid = adjFlowingFluid;
                }
            }
        }

        BlockPos abovePos = pos.above();
        BlockState aboveState = level.getBlockState(abovePos);
        FluidState aboveFluid = aboveState.getFluidState();

        // Checked after the horizontal scan, so any passable fluid above overrides the neighbours
        // and yields a full, falling flowing state of that fluid.
        if (!aboveFluid.isEmpty() && aboveFluid.getType() instanceof FlowingFluid aboveFlowingFluid) {
            if (((FlowingFluidAccessor) self).invoke$canPassThroughWall(Direction.UP, level, pos, blockStateIn, abovePos, aboveState)) {
                cir.setReturnValue(aboveFlowingFluid.getFlowing(8, true));
                cir.cancel();
                return;
            }
        }

        // Example: strongest neighbour 7 with dropOff 1 gives 6; with no fluid neighbour the
        // amount stays 0 and the block becomes empty.
        int newAmount = maxAdjacentAmount - dropOff;
        if (newAmount <= 0) {
            cir.setReturnValue(Fluids.EMPTY.defaultFluidState());
            cir.cancel();
            return;
        }

        int sourceCount = adjacentSources.getOrDefault(dominantFluid, 0);
        // Two or more adjacent sources of the winning fluid turn this block into a non-falling
        // source instead of a flowing state.
        if (sourceCount >= 2) {
            cir.setReturnValue(dominantFluid.getSource(false));
            cir.cancel();
            return;
        }

        cir.setReturnValue(dominantFluid.getFlowing(newAmount, false));
        cir.cancel();
    }
}
