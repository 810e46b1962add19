/*
 * Replaces parts of vanilla fluid flow by injecting at the head of FlowingFluid methods: lava gets
 * a slope search whose depth comes from TFCVHelpers.getSlopeFindDistance and a side-spread handler
 * gated by a position-dependent drop-off, while lava and tagged finite water get their own rule
 * for a cell's new fluid state. Each injection first checks the fluid type and returns without
 * cancelling when it does not apply, so the vanilla body then runs unchanged. The shadowed
 * declarations at the end bind to the target's own members. The slope search recurses through the
 * shadowed getSlopeDistance, so every deeper step re-enters this same injection.
 */
package belbelia.mixin.fluids;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.shorts.Short2BooleanMap;
import it.unimi.dsi.fastutil.shorts.Short2ObjectMap;

import java.util.Map;

import net.dries007.tfc.util.Helpers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.event.EventHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import belbelia.common.TFCVTags;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;

/**
 * Mixin for overriding flowing fluid methods:
 * 1. getSlopeDistance: To change the lava slope search distance
 * 2. spreadToSides: To override lava spreading to the sides
 * 3. getNewLiquid: To allow finite lava and water
 */
@Mixin(value = FlowingFluid.class, priority = 1000)
public abstract class FlowingFluidMixin extends Fluid
{
    /**
     * Change lava slope search distance.
     */
    @Inject(method = "getSlopeDistance", at = @At("HEAD"), cancellable = true)
    protected void inject$getSlopeDistance(
            LevelReader level,
            BlockPos spreadPos,
            int distance,
            Direction sourceDirection,
            BlockState currentSpreadState,
            BlockPos sourcePos,
            Short2ObjectMap<Pair<BlockState, FluidState>> stateCache,
            Short2BooleanMap waterHoleCache,
            CallbackInfoReturnable<Integer> cir)
    {
        // If this is not lava, fall back to the default flow logic
        if (!getFluidType().equals(Fluids.LAVA.getFluidType())) return;

        // Starts as a large value that is returned unchanged when no neighbour leads to a hole
        // within the depth limit, so any real path found wins the minimum below.
        int best = 1000;
        for (Direction direction : Direction.Plane.HORIZONTAL)
        {
            // Never steps straight back the way this level came; each recursive call passes
            // direction.getOpposite() as its source direction.
            if (direction == sourceDirection) continue;

            BlockPos nextPos = spreadPos.relative(direction);
            // The key is relative to sourcePos, so both caches are shared across the whole
            // recursive search from one source and each neighbour is looked up at most once per
            // key.
            short key = getCacheKey(sourcePos, nextPos);

            Pair<BlockState, FluidState> pair = stateCache.computeIfAbsent(key, unused -> {
                BlockState bs = level.getBlockState(nextPos);
                return Pair.of(bs, bs.getFluidState());
            });
            BlockState nextState = pair.getFirst();
            FluidState nextFluid = pair.getSecond();

            // A neighbour the flowing fluid cannot enter ends that branch without recursing or
            // counting as a hole.
            if (!canPassThrough(level, getFlowing(), spreadPos, currentSpreadState, direction, nextPos, nextState, nextFluid))
                continue;

            // The hole test looks at the block below the neighbour; the first hole found returns
            // the current distance at once, since nothing deeper can be shorter.
            boolean isHole = waterHoleCache.computeIfAbsent(key, unused -> {
                BlockPos below = nextPos.below();
                BlockState belowState = level.getBlockState(below);
                return isWaterHole(level, getFlowing(), nextPos, nextState, below, belowState);
            });
            if (isHole)
            {
                cir.setReturnValue(distance);
                return;
            }

            // Recursion only happens on a full Level, because the depth limit is read per position
            // from it; with a limit of 4, a call at distance 3 still recurses to distance 4, while
            // a call at distance 4 does not.
            if (level instanceof Level actualLevel && distance < TFCVHelpers.getSlopeFindDistance(actualLevel, sourcePos))
            {
                // Search further using the TFCV slope find distance
                int result = getSlopeDistance(level, nextPos, distance + 1, direction.getOpposite(), nextState, sourcePos, stateCache, waterHoleCache);
                // Keeps the shortest distance over all horizontal branches.
                if (result < best)
                {
                    best = result;
                }
            }
        }

        // Setting the result here cancels the vanilla search, so for lava only this search runs.
        cir.setReturnValue(best);
    }

    /**
     * Change lava spread behavior.
     */
    @Inject(method = "spreadToSides", at = @At("HEAD"), cancellable = true)
    private void inject$spreadToSides(Level level, BlockPos pos, FluidState fluidState, BlockState blockState, CallbackInfo ci)
    {
        // Non-lava fluids keep vanilla side spreading.
        if (!getFluidType().equals(Fluids.LAVA.getFluidType()))
            return;

        // Handle lava flow
        int amount = fluidState.getAmount() - TFCVHelpers.getDropOff(level, pos);
        // A falling lava block is treated as amount 7 whatever its own level; otherwise, with
        // amount 5 and a drop-off of 2, the check sees 3 and continues, while a drop-off of 5 or
        // more stops here without cancelling.
        if (fluidState.getValue(FlowingFluid.FALLING)) amount = 7;
        if (amount <= 0) return;

        // Vanilla getSpread picks the target directions and the fluid state to place in each.
        Map<Direction, FluidState> spreadMap = this.getSpread(level, pos, blockState);

        // Iterate through the spread map and spread lava in valid directions
        for (var entry : spreadMap.entrySet())
        {
            Direction dir = entry.getKey();
            FluidState nextFluid = entry.getValue();

            BlockPos nextPos = pos.relative(dir);
            BlockState nextState = level.getBlockState(nextPos);

            // The first direction that passes canSpreadTo gets the fluid and vanilla is cancelled,
            // so at most one side is filled per call and the map's iteration order decides which;
            // if none passes, nothing is cancelled.
            if (canSpreadTo(level, pos, blockState, dir, nextPos, nextState, level.getFluidState(nextPos), nextFluid.getType()))
            {
                // Spread to the next block
                spreadTo(level, nextPos, nextState, dir, nextFluid);
                ci.cancel();  // Cancel the original method after handling the spread
                return;  // Early exit once the lava has started spreading
            }
        }
    }

    /**
     * Allow for finite lava and water.
     */
    @Inject(method = "getNewLiquid", at = @At("HEAD"), cancellable = true)
    protected void inject$getNewLiquid(Level level, BlockPos pos, BlockState blockState, CallbackInfoReturnable<FluidState> cir)
    {
        final boolean isLava = getFluidType().equals(Fluids.LAVA.getFluidType());
        // Water counts as finite only when it carries the tag and the config toggle is on.
        final boolean isFiniteWater = Helpers.isFluid(this, TFCVTags.Fluids.FINITE_FLUIDS) && Config.COMMON.toggleFiniteWater.get();

        if (!(isLava || isFiniteWater))
        {
            return;
        }

        // maxAmount is the highest level among same-type neighbours reachable through the wall;
        // sourceCount counts those that are sources and that the NeoForge hook allows to create a
        // new source.
        int maxAmount = 0;
        int sourceCount = 0;

        for(Direction dir : Direction.Plane.HORIZONTAL)
        {
            BlockPos adjPos = pos.relative(dir);
            BlockState adjState = level.getBlockState(adjPos);
            FluidState adjFluid = adjState.getFluidState();

            if(adjFluid.getType().isSame(this) && this.canPassThroughWall(dir, level, pos, blockState, adjPos, adjState))
            {
                if(adjFluid.isSource() && EventHooks.canCreateFluidSource(level, adjPos, adjState))
                    sourceCount++;

                maxAmount = Math.max(maxAmount, adjFluid.getAmount());
            }
        }

        // Create the new fluid source
        if(sourceCount >= 2)
        {
            // With two or more such sources, a new source forms only over a solid block or a
            // source of this same fluid; otherwise the normal level rules below still apply.
            BlockState belowState = level.getBlockState(pos.below());
            FluidState belowFluid = belowState.getFluidState();

            if(
                belowState.isSolid() ||
                isSourceBlockOfThisType(belowFluid)
            )
            {
                cir.setReturnValue(((FlowingFluid)(Object) this).getSource(false));
                cir.cancel();  // Cancel further execution after the new source is set
                return;
            }

        }

        // A same-type fluid above that can pass down makes this cell a falling flow at level 8,
        // taking priority over the side-derived level.
        BlockPos abovePos = pos.above();
        BlockState aboveState = level.getBlockState(abovePos);
        FluidState aboveFluid = aboveState.getFluidState();

        if(!aboveFluid.isEmpty() && aboveFluid.getType().isSame(this) && this.canPassThroughWall(Direction.UP, level, pos, blockState, abovePos, aboveState))
        {
            cir.setReturnValue(((FlowingFluid)(Object) this).getFlowing(8, true));
            cir.cancel();  // Cancel further execution after setting the flowing fluid
            return;
        }

        // Lava uses the position-dependent drop-off from TFCVHelpers, water the vanilla per-level
        // value; for example a neighbour at 7 with a drop-off of 2 gives a flowing level of 5,
        // while a neighbour at 1 gives 1 - 2 = -1 and the cell empties.
        int drop = isLava
                ? TFCVHelpers.getDropOff(level, pos)
                : getDropOff(level);
        int newAmount = maxAmount - drop;
        if (newAmount <= 0)
        {
            cir.setReturnValue(Fluids.EMPTY.defaultFluidState());
        }
        else
        {
            cir.setReturnValue(((FlowingFluid)(Object) this).getFlowing(newAmount, false));
        }
        // Every path past the fluid-type check ends with a value set here or above, so vanilla
        // getNewLiquid never runs for these fluids.
        cir.cancel();
    }

    // Shadowed methods
    @Shadow
    protected abstract int getSlopeDistance(LevelReader level, BlockPos spreadPos, int distance, Direction sourceDirection, BlockState currentSpreadState, BlockPos sourcePos, Short2ObjectMap<Pair<BlockState, FluidState>> stateCache, Short2BooleanMap waterHoleCache);

    /**
     * As a shadow, calls go to FlowingFluid's own static getCacheKey; the body written here is not
     * what runs.
     */
    @Shadow
    private static short getCacheKey(BlockPos sourcePos, BlockPos spreadPos) { return 0; }

    @Shadow
    protected abstract boolean canPassThrough(BlockGetter level, Fluid flowing, BlockPos spreadPos, BlockState currentSpreadState, Direction direction, BlockPos nextPos, BlockState nextState, FluidState nextFluid);

    @Shadow
    protected abstract boolean isWaterHole(BlockGetter level, Fluid flowing, BlockPos nextPos, BlockState nextState, BlockPos below, BlockState belowState);

    @Shadow
    protected abstract boolean isSourceBlockOfThisType(FluidState fluidState);

    @Shadow
    protected abstract boolean canPassThroughWall(Direction direction, BlockGetter level, BlockPos pos, BlockState blockState, BlockPos adjPos, BlockState adjState);

    @Shadow
    public abstract Fluid getSource();

    @Shadow
    public abstract Fluid getFlowing();

    @Shadow
    protected abstract int getDropOff(LevelReader level);

    @Shadow
    protected abstract Map<Direction, FluidState> getSpread(Level level, BlockPos pos, BlockState blockState);

    @Shadow
    protected abstract void spreadTo(LevelAccessor level, BlockPos pos, BlockState blockState, Direction direction, FluidState fluidState);

    @Shadow
    protected abstract boolean canSpreadTo(BlockGetter level, BlockPos pos, BlockState blockState, Direction direction, BlockPos nextPos, BlockState nextState, FluidState nextFluid, Fluid fluid);


}
