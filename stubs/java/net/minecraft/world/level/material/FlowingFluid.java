// Stand-in for Minecraft FlowingFluid: source/flowing fluid states and their spreading (down first, then to the sides toward the nearest drop).
package net.minecraft.world.level.material;

import java.util.EnumMap;
import java.util.Map;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.shorts.Short2BooleanMap;
import it.unimi.dsi.fastutil.shorts.Short2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.shorts.Short2ObjectMap;
import it.unimi.dsi.fastutil.shorts.Short2ObjectOpenHashMap;

import net.dries007.tfc.mixin.accessor.FlowingFluidAccessor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.neoforged.neoforge.event.EventHooks;

public abstract class FlowingFluid extends Fluid implements FlowingFluidAccessor {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    protected FlowingFluid() {
        super();
    }

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    public abstract boolean canConvertToSource(Level level);

    protected abstract void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state);

    protected abstract int getSlopeFindDistance(LevelReader level);

    protected abstract int getDropOff(LevelReader level);

    @Override
    public boolean canConvertToSource(FluidState state, Level level, BlockPos pos) {
        return canConvertToSource(level);
    }

    public FluidState getFlowing(int amount, boolean falling) {
        return getFlowing().defaultFluidState().setValue(LEVEL, amount).setValue(FALLING, falling);
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState().setValue(FALLING, falling);
    }

    @Override
    public boolean isSame(Fluid fluid) {
        return fluid == getSource() || fluid == getFlowing();
    }

    @Override
    public float getOwnHeight(FluidState state) {
        return state.getAmount() / 9.0F;
    }

    @Override
    public float getHeight(FluidState state, BlockGetter level, BlockPos pos) {
        FluidState above = level.getFluidState(pos.above());
        return above.getType().isSame(this) ? 1.0F : state.getOwnHeight();
    }

    public static int getLegacyLevel(FluidState state) {
        if (state.isSource()) {
            return 0;
        }
        return 8 - Math.min(state.getAmount(), 8) + (state.getValue(FALLING) ? 8 : 0);
    }

    @Override
    protected void tick(Level level, BlockPos pos, FluidState state) {
        if (!state.isSource()) {
            BlockState blockState = level.getBlockState(pos);
            FluidState next = getNewLiquid(level, pos, blockState);
            int delay = getSpreadDelay(level, pos, state, next);
            if (next.isEmpty()) {
                state = next;
                // Only a LiquidBlock is turned to air here; Minecraft sets the position to air
                // whenever the new state is empty, whatever block holds the fluid.
                if (blockState.getBlock() instanceof LiquidBlock) {
                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                }
            } else if (next != state) {
                state = next;
                // Only a LiquidBlock gets the new block and a scheduled tick here; Minecraft
                // places the block, schedules the tick and updates neighbours whenever the state
                // changes.
                if (blockState.getBlock() instanceof LiquidBlock) {
                    BlockState placed = next.createLegacyBlock();
                    if (next.isSource()) {
                        placed = EventHooks.fireFluidPlaceBlockEvent(level, pos, pos, placed);
                    }
                    level.setBlock(pos, placed, Block.UPDATE_ALL);
                    level.scheduleTick(pos, next.getType(), delay);
                }
            }
        }
        spread(level, pos, state);
    }

    protected void spread(Level level, BlockPos pos, FluidState state) {
        if (state.isEmpty()) {
            return;
        }
        BlockState blockState = level.getBlockState(pos);
        BlockPos belowPos = pos.below();
        BlockState belowState = level.getBlockState(belowPos);
        FluidState belowFluid = belowState.getFluidState();
        FluidState down = getNewLiquid(level, belowPos, belowState);
        // Minecraft tries the downward spread without the emptiness test, and below it passes the
        // new state's fluid type rather than getFlowing() to isWaterHole.
        if (!down.isEmpty() && canSpreadTo(level, pos, blockState, Direction.DOWN, belowPos, belowState, belowFluid, down.getType())) {
            spreadTo(level, belowPos, belowState, Direction.DOWN, down);
            if (sourceNeighborCount(level, pos) >= 3) {
                spreadToSides(level, pos, state, blockState);
            }
        } else if (state.isSource() || !isWaterHole(level, getFlowing(), pos, blockState, belowPos, belowState)) {
            spreadToSides(level, pos, state, blockState);
        }
    }

    private int sourceNeighborCount(LevelReader level, BlockPos pos) {
        int count = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (isSourceBlockOfThisType(level.getFluidState(pos.relative(direction)))) {
                count++;
            }
        }
        return count;
    }

    protected void spreadToSides(Level level, BlockPos pos, FluidState state, BlockState blockState) {
        int amount = state.getAmount() - getDropOff(level);
        if (state.getValue(FALLING)) {
            amount = 7;
        }
        if (amount <= 0) {
            return;
        }
        for (Map.Entry<Direction, FluidState> entry : getSpread(level, pos, blockState).entrySet()) {
            Direction direction = entry.getKey();
            FluidState target = entry.getValue();
            BlockPos nextPos = pos.relative(direction);
            BlockState nextState = level.getBlockState(nextPos);
            if (canSpreadTo(level, pos, blockState, direction, nextPos, nextState, nextState.getFluidState(), target.getType())) {
                spreadTo(level, nextPos, nextState, direction, target);
            }
        }
    }

    protected FluidState getNewLiquid(Level level, BlockPos pos, BlockState state) {
        int maxAmount = 0;
        int sources = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos nextPos = pos.relative(direction);
            BlockState nextState = level.getBlockState(nextPos);
            FluidState nextFluid = nextState.getFluidState();
            if (nextFluid.getType().isSame(this) && canPassThroughWall(direction, level, pos, state, nextPos, nextState)) {
                if (nextFluid.isSource() && EventHooks.canCreateFluidSource(level, nextPos, nextState)) {
                    sources++;
                }
                maxAmount = Math.max(maxAmount, nextFluid.getAmount());
            }
        }
        if (sources >= 2) {
            BlockState belowState = level.getBlockState(pos.below());
            if (belowState.isSolid() || isSourceBlockOfThisType(belowState.getFluidState())) {
                return getSource(false);
            }
        }
        BlockPos abovePos = pos.above();
        BlockState aboveState = level.getBlockState(abovePos);
        FluidState aboveFluid = aboveState.getFluidState();
        if (!aboveFluid.isEmpty() && aboveFluid.getType().isSame(this) && canPassThroughWall(Direction.UP, level, pos, state, abovePos, aboveState)) {
            return getFlowing(8, true);
        }
        int amount = maxAmount - getDropOff(level);
        return amount <= 0 ? Fluids.EMPTY.defaultFluidState() : getFlowing(amount, false);
    }

    protected Map<Direction, FluidState> getSpread(Level level, BlockPos pos, BlockState state) {
        int best = 1000;
        Map<Direction, FluidState> result = new EnumMap<>(Direction.class);
        Short2ObjectMap<Pair<BlockState, FluidState>> stateCache = new Short2ObjectOpenHashMap<>();
        Short2BooleanMap holeCache = new Short2BooleanOpenHashMap();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos nextPos = pos.relative(direction);
            short key = getCacheKey(pos, nextPos);
            Pair<BlockState, FluidState> pair = stateCache.computeIfAbsent(key, k -> {
                BlockState s = level.getBlockState(nextPos);
                return Pair.of(s, s.getFluidState());
            });
            BlockState nextState = pair.getFirst();
            FluidState nextFluid = pair.getSecond();
            FluidState newFluid = getNewLiquid(level, nextPos, nextState);
            if (!canPassThrough(level, newFluid.getType(), pos, state, direction, nextPos, nextState, nextFluid)) {
                continue;
            }
            BlockPos belowPos = nextPos.below();
            boolean hole = holeCache.computeIfAbsent(key, k -> isWaterHole(level, getFlowing(), nextPos, nextState, belowPos, level.getBlockState(belowPos)));
            int distance = hole ? 0 : getSlopeDistance(level, nextPos, 1, direction.getOpposite(), nextState, pos, stateCache, holeCache);
            if (distance < best) {
                result.clear();
            }
            if (distance <= best) {
                // Minecraft puts every direction that ties the best distance and leaves the
                // canSpreadTo test to spreadToSides; here a direction that fails it still lowers
                // best and clears farther ones, but it is left out of the map.
                if (canSpreadTo(level, pos, state, direction, nextPos, nextState, nextFluid, newFluid.getType())) {
                    result.put(direction, newFluid);
                }
                best = distance;
            }
        }
        return result;
    }

    protected int getSlopeDistance(LevelReader level, BlockPos pos, int distance, Direction from, BlockState state, BlockPos sourcePos,
                                   Short2ObjectMap<Pair<BlockState, FluidState>> stateCache, Short2BooleanMap holeCache) {
        int best = 1000;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (direction == from) {
                continue;
            }
            BlockPos nextPos = pos.relative(direction);
            short key = getCacheKey(sourcePos, nextPos);
            Pair<BlockState, FluidState> pair = stateCache.computeIfAbsent(key, k -> {
                BlockState s = level.getBlockState(nextPos);
                return Pair.of(s, s.getFluidState());
            });
            BlockState nextState = pair.getFirst();
            FluidState nextFluid = pair.getSecond();
            if (!canPassThrough(level, getFlowing(), pos, state, direction, nextPos, nextState, nextFluid)) {
                continue;
            }
            BlockPos belowPos = nextPos.below();
            boolean hole = holeCache.computeIfAbsent(key, k -> isWaterHole(level, getFlowing(), nextPos, nextState, belowPos, level.getBlockState(belowPos)));
            if (hole) {
                return distance;
            }
            if (distance < getSlopeFindDistance(level)) {
                best = Math.min(best, getSlopeDistance(level, nextPos, distance + 1, direction.getOpposite(), nextState, sourcePos, stateCache, holeCache));
            }
        }
        return best;
    }

    private static short getCacheKey(BlockPos sourcePos, BlockPos spreadPos) {
        int dx = spreadPos.getX() - sourcePos.getX();
        int dz = spreadPos.getZ() - sourcePos.getZ();
        return (short) (((dx + 128) & 0xFF) << 8 | ((dz + 128) & 0xFF));
    }

    protected boolean isWaterHole(BlockGetter level, Fluid fluid, BlockPos pos, BlockState state, BlockPos belowPos, BlockState belowState) {
        if (!canPassThroughWall(Direction.DOWN, level, pos, state, belowPos, belowState)) {
            return false;
        }
        return belowState.getFluidState().getType().isSame(this) || canHoldFluid(level, belowPos, belowState, fluid);
    }

    protected boolean canPassThrough(BlockGetter level, Fluid fluid, BlockPos pos, BlockState state, Direction direction, BlockPos nextPos, BlockState nextState, FluidState nextFluid) {
        return !isSourceBlockOfThisType(nextFluid)
            && canHoldFluid(level, nextPos, nextState, fluid)
            && canPassThroughWall(direction, level, pos, state, nextPos, nextState);
    }

    protected boolean isSourceBlockOfThisType(FluidState state) {
        return state.getType().isSame(this) && state.isSource();
    }

    protected boolean canPassThroughWall(Direction direction, BlockGetter level, BlockPos pos, BlockState state, BlockPos nextPos, BlockState nextState) {
        // Blocked only when one of the two touching faces is sturdy on its own; Minecraft merges
        // both blocks' collision shapes over the shared face, so two partial shapes that together
        // cover it stop fluid there but not here.
        return !state.isFaceSturdy(level, pos, direction) && !nextState.isFaceSturdy(level, nextPos, direction.getOpposite());
    }

    private static boolean canHoldFluid(BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        if (state.getBlock() instanceof LiquidBlockContainer container) {
            return container.canPlaceLiquid(null, level, pos, state, fluid);
        }
        if (state.getBlock() instanceof LiquidBlock) {
            return true;
        }
        // Here a non-air state must also be replaceable by the fluid and not block motion;
        // Minecraft has no replaceability test and instead rejects doors, signs, ladders, sugar
        // cane, bubble columns, portals, end gateways and structure voids, allowing any other
        // state that does not block motion.
        return state.isAir() || state.canBeReplaced(fluid) && !state.blocksMotion();
    }

    protected boolean canSpreadTo(BlockGetter level, BlockPos pos, BlockState state, Direction direction, BlockPos nextPos, BlockState nextState, FluidState nextFluid, Fluid fluid) {
        return nextFluid.canBeReplacedWith(level, nextPos, fluid, direction)
            && canPassThroughWall(direction, level, pos, state, nextPos, nextState)
            && canHoldFluid(level, nextPos, nextState, fluid);
    }

    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState) {
        if (state.getBlock() instanceof LiquidBlockContainer container) {
            container.placeLiquid(level, pos, state, fluidState);
            return;
        }
        // LiquidBlock states skip beforeDestroyingBlock here; Minecraft calls it for any state
        // that is not air.
        if (!state.isAir() && !(state.getBlock() instanceof LiquidBlock)) {
            beforeDestroyingBlock(level, pos, state);
        }
        BlockState placed = fluidState.createLegacyBlock();
        if (fluidState.isSource()) {
            placed = EventHooks.fireFluidPlaceBlockEvent(level, pos, pos, placed);
        }
        level.setBlock(pos, placed, Block.UPDATE_ALL);
    }

    protected int getSpreadDelay(Level level, BlockPos pos, FluidState current, FluidState next) {
        return getTickDelay(level);
    }

    @Override
    public boolean invoke$canPassThroughWall(Direction direction, BlockGetter level, BlockPos pos, BlockState state, BlockPos nextPos, BlockState nextState) {
        return canPassThroughWall(direction, level, pos, state, nextPos, nextState);
    }
}
