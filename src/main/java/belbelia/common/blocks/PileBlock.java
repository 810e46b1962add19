/*
 * Implements a layered ash pile, built on snow layers, that can also hold one of a fixed set of
 * fluids. When a pile is laid over an existing block, placePile stores that block and any
 * snow-pileable block above it in a TFCVPileBlockEntity. removePile puts them back once the last
 * layer goes. Random ticks compact or petrify full piles under cover and let wind wear down piles
 * under open sky. The static helpers form a chain: fillAgainstWallSmoothly scans for a wall, then
 * the surface placePile tries up to three heights, each optionally through findOptimalLocation and
 * then placePileAt.
 */
package belbelia.common.blocks;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.blocks.EntityBlockExtension;
import net.dries007.tfc.common.blocks.ExtendedProperties;
import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.wood.ExtendedRotatedPillarBlock;
import net.dries007.tfc.common.fluids.FluidHelpers;
import net.dries007.tfc.common.fluids.FluidProperty;
import net.dries007.tfc.common.fluids.IFluidLoggable;
import net.dries007.tfc.common.fluids.TFCFluids;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.climate.Climate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import belbelia.common.blockentities.TFCVBlockEntities;
import belbelia.common.blockentities.TFCVPileBlockEntity;
import belbelia.util.TFCVHelpers;
import belbelia.util.TreeHelpers;

public class PileBlock extends SnowLayerBlock implements EntityBlockExtension, IFluidLoggable {
    /**
     * Fluids a pile can be logged with. Placement stores any other fluid as EMPTY, and below 8
     * layers getFluidState reads back the key stored here.
     */
    public static final FluidProperty FLUID = FluidProperty.create("fluid", Stream.of(Fluids.EMPTY, Fluids.WATER, TFCFluids.SALT_WATER, TFCFluids.SPRING_WATER, Fluids.LAVA));

    private final ExtendedProperties properties;
    public PileBlock(ExtendedProperties properties) {
        super(properties.properties());
        this.properties = properties;

        // New piles start at one layer and dry; getStateForPlacement and placePile then overwrite
        // the fluid key from the world.
        registerDefaultState(getStateDefinition().any()
                .setValue(LAYERS, 1)
                .setValue(getFluidProperty(), getFluidProperty().keyFor(Fluids.EMPTY)));
    }

    @Override
    public ExtendedProperties getExtendedProperties() {
        return properties;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LAYERS comes from the snow-layer parent, so only the fluid property is added here;
        // registerDefaultState in the constructor needs both to exist.
        super.createBlockStateDefinition(builder.add(getFluidProperty()));
    }

    // Crouching removes every layer at once, otherwise a single layer is removed
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        if (player.isCrouching()) {
            int layers = state.getValue(LAYERS);
            for (int i = 0; i < layers; i++) {
                // State and block entity are re-read on each pass because removePile replaced the
                // block on the previous one. With 3 layers the passes go 3→2, then 2→1, then the
                // last pass restores the hidden block, or destroys the pile with drops when there
                // is no block entity.
                BlockState current = level.getBlockState(pos);
                Optional<TFCVPileBlockEntity> currentPile = level.getBlockEntity(pos, TFCVBlockEntities.PILE.get());

                removePile(level, pos, current, currentPile);
            }
            return true;
        }

        // Without crouching only one layer is taken, using the state passed in.
        Optional<TFCVPileBlockEntity> pile = level.getBlockEntity(pos, TFCVBlockEntities.PILE.get());
        removePile(level, pos, state, pile);
        return true;
    }

    @Override
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // Only the item of the VOLCANIC_ASH block can stack onto a pile, and only below 8 layers.
        // When the click lands on the pile itself, it merges only through the top face; when the
        // pile is the spot next to the clicked block, any face works.
        if (context.getItemInHand().getItem() == TFCVBlocks.VOLCANIC_ASH.get().asItem()) {
            if (state.getValue(LAYERS) < 8) {
                if (context.replacingClickedOnBlock()) {
                    return context.getClickedFace() == Direction.UP;
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        final Level level = context.getLevel();
        final BlockPos pos = context.getClickedPos();
        final BlockState state = level.getBlockState(pos);
        // Placing into an existing pile adds one layer, clamped to 8 (7 becomes 8, 8 stays 8), and
        // keeps the pile's current fluid key. Otherwise a fresh one-layer pile takes the fluid
        // already at the position if FLUID lists it, else EMPTY.
        if (state.is(this) || state.getBlock() instanceof PileBlock && state.getValue(LAYERS) >= 1) {
            return state.setValue(LAYERS, Mth.clamp(state.getValue(LAYERS) + 1, 1, 8));
        } else {
            final FluidState fluidState = level.getFluidState(pos);
            final FluidProperty.FluidKey fluidKey = getFluidProperty().canContain(fluidState.getType()) ? getFluidProperty().keyFor(fluidState.getType()) : getFluidProperty().keyFor(Fluids.EMPTY);
            return defaultBlockState().setValue(getFluidProperty(), fluidKey);
        }
    }

    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Under cover, a full 8-layer pile has a 1% chance per random tick to petrify a tree below
        // it or, if not resting on another pile, to compact into raw tuff. Under open sky, one
        // layer goes with probability equal to the wind vector's length at the position: a length
        // of 0.3 removes a layer on about 30% of ticks, and any length of 1 or more removes one
        // every tick.
        if (!level.canSeeSky(pos)) {
            if (random.nextFloat() < 0.01F) {
                if (state.getValue(LAYERS) >= 8) {
                    BlockPos below = pos.below();
                    BlockState stateBelow = level.getBlockState(below);

                    if (TreeHelpers.isLoggingBlock(stateBelow)) {
                        // Causes tree to become petrified
                        List<BlockPos> logs = TreeHelpers.findLogs(level, below, true);
                        for (BlockPos logPos : logs) {

                            BlockState logState = level.getBlockState(logPos);
                            // Blocks without an AXIS property become petrified wood standing on Y;
                            // others keep their log's orientation.
                            Direction.Axis axis = Direction.Axis.Y;
                            if (logState.hasProperty(ExtendedRotatedPillarBlock.AXIS)) {
                                axis = level.getBlockState(logPos).getValue(ExtendedRotatedPillarBlock.AXIS);
                            }

                            // The log is destroyed without drops before the petrified block takes
                            // its place.
                            level.destroyBlock(logPos, false);

                            level.setBlockAndUpdate(logPos, TFCVBlocks.PETRIFIED_WOOD.get().defaultBlockState()
                                    .trySetValue(ExtendedRotatedPillarBlock.AXIS, axis)
                            );
                        }
                    // Causes the full pile to compact into raw tuff
                    } else if (!(stateBelow.getBlock() instanceof PileBlock)) {
                        // A full pile stacked on another pile does not compact; only a pile
                        // resting on a non-pile block turns into tuff.
                        level.setBlockAndUpdate(pos, TFCBlocks.ROCK_BLOCKS.get(Rock.TUFF).get(Rock.BlockType.RAW).get().defaultBlockState());
                        // The pile's block entity is removed, so the block it hid is discarded
                        // rather than restored.
                        level.removeBlockEntity(pos);
                    }
                }

            }
        } else {
            final Vec2 windVec = Climate.get(level).getWind(level, pos);
            if (random.nextFloat() < windVec.length()) {
                removePile(level, pos, state);
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction facing, BlockState facingState, LevelAccessor level, BlockPos currentPos, BlockPos facingPos) {
        // Schedules the held fluid to keep flowing. Once the pile can no longer survive here, it
        // becomes plain air, not its hidden block.
        FluidHelpers.tickFluid(level, currentPos, state);

        return state.canSurvive(level, currentPos) ? state : Blocks.AIR.defaultBlockState();
    }

    public static boolean canPlacePile(ServerLevel level, BlockPos pos, BlockState state) {
        // A pile fits where the current block is empty or tagged as snow-pileable. It also needs
        // either a spot where a default ash pile could survive or a full 8-layer pile below to
        // stack on.
        final BlockState stateBelow = TFCVHelpers.getBlockState(level, pos.below());
        return (Helpers.isBlock(state.getBlock(), TFCTags.Blocks.CAN_BE_SNOW_PILED) || state.isEmpty())
                && (TFCVBlocks.VOLCANIC_ASH.get().defaultBlockState().canSurvive(level, pos)
                || (stateBelow.getBlock() instanceof PileBlock && stateBelow.getValue(LAYERS) >= 8));
    }

    /**
     * Lays a pile of the given layers over state, keeping state and the block above in the new
     * block entity. Writes use client updates with known shape and no neighbour updates.
     * blockUpdated is sent only after both positions hold their final blocks.
     */
    public static void placePile(ServerLevel level, BlockPos pos, BlockState state, int layers, boolean byPlayer) {
        BlockPos posAbove = pos.above();
        BlockState aboveState = TFCVHelpers.getBlockState(level, posAbove);
        BlockState savedAboveState = aboveState;
        // Only a snow-pileable block above is hidden and later removed; anything else stays in
        // place and is recorded as null.
        if (!Helpers.isBlock(aboveState.getBlock(), TFCTags.Blocks.CAN_BE_SNOW_PILED)) savedAboveState = null;

        // The placed pile is the VOLCANIC_ASH block whatever this instance is, with its fluid key
        // taken from the fluid already at pos.
        BlockState pile = TFCVBlocks.VOLCANIC_ASH.get().defaultBlockState().setValue(PileBlock.LAYERS, layers);
        FluidProperty fluidProperty = TFCVBlocks.VOLCANIC_ASH.get().getFluidProperty();
        FluidState fluidState = level.getFluidState(pos);
        FluidProperty.FluidKey key = fluidProperty.canContain(fluidState.getType()) ? fluidProperty.keyFor(fluidState.getType()) : fluidProperty.keyFor(Fluids.EMPTY);
        pile = pile.setValue(fluidProperty, key);

        level.setBlock(pos, pile, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        // Copied into a final local because the lambda below captures it.
        final BlockState hiddenAboveState = savedAboveState;
        // The replaced block, the hidden above block and the byPlayer flag are stored so
        // removePile can restore the blocks.
        level.getBlockEntity(pos, TFCVBlockEntities.PILE.get()).ifPresent(t -> t.setHiddenStates(state, hiddenAboveState, byPlayer));

        if (savedAboveState != null) {
            // The above block is cleared only after it has been recorded in the block entity.
            Helpers.removeBlock(level, posAbove, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }

        level.blockUpdated(pos, TFCVBlocks.VOLCANIC_ASH.get());
        if (savedAboveState != null) {
            level.blockUpdated(posAbove, Blocks.AIR);
        }
    }

    // Removes one layer, or restores the hidden block and the block above when the last layer goes
    public void removePile(LevelAccessor level, BlockPos pos, BlockState state) {
        removePile(level, pos, state, level.getBlockEntity(pos, TFCVBlockEntities.PILE.get()));
    }

    public void removePile(LevelAccessor level, BlockPos pos, BlockState state, Optional<TFCVPileBlockEntity> pile) {
        // Above 1 layer, one layer is dropped with full updates. At the last layer with a block
        // entity, the hidden block is put back. The above block returns too, but only if that spot
        // is now empty, so nothing placed since is overwritten. Shape and block updates then
        // follow for both positions. With no block entity, the pile is destroyed with drops.
        int layers = state.getValue(LAYERS);
        if (layers > 1) {
            level.setBlock(pos, state.setValue(LAYERS, layers - 1), Block.UPDATE_ALL);
        } else if (pile.isPresent()) {
            BlockPos above = pos.above();

            TFCVPileBlockEntity pileEnt = pile.get();
            level.setBlock(pos, pileEnt.getInternalState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            if (pileEnt.getAboveState() != null && level.isEmptyBlock(above)) {
                level.setBlock(above, pileEnt.getAboveState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }

            pileEnt.getInternalState().updateNeighbourShapes(level, pos, Block.UPDATE_CLIENTS);
            level.getBlockState(above).updateNeighbourShapes(level, above, Block.UPDATE_CLIENTS);

            level.blockUpdated(pos, pileEnt.getInternalState().getBlock());
            if (pileEnt.getAboveState() != null) level.blockUpdated(above, pileEnt.getAboveState().getBlock());
        } else {
            level.destroyBlock(pos, true);
        }
    }

    @Override
    public FluidProperty getFluidProperty() {
        return FLUID;
    }

    @Override
    public FluidState getFluidState(BlockState state) {
        // A full pile reports no fluid even if its fluid key still names one.
        return state.getValue(LAYERS) >= 8 ? Fluids.EMPTY.defaultFluidState() : IFluidLoggable.super.getFluidState(state);
    }

    @Override
    public boolean canPlaceLiquid(@Nullable Player player, BlockGetter level, BlockPos pos, BlockState state, Fluid fluid) {
        // Full piles refuse all liquids. A flowing fluid that FLUID cannot hold gets true here
        // without reaching the interface default.
        if (state.getValue(LAYERS) >= 8) return false;
        if (fluid instanceof FlowingFluid && !getFluidProperty().canContain(fluid))
            return true;
        return IFluidLoggable.super.canPlaceLiquid(player, level, pos, state, fluid);
    }

    @Override
    public boolean placeLiquid(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluidStateIn) {
        // Mirrors canPlaceLiquid: full piles refuse, and flowing fluids outside FLUID return true
        // without the state being changed here.
        if (state.getValue(LAYERS) >= 8) return false;
        if (fluidStateIn.getType() instanceof FlowingFluid && !getFluidProperty().canContain(fluidStateIn.getType()))
            return true;
        return IFluidLoggable.super.placeLiquid(level, pos, state, fluidStateIn);
    }

    // Fills against a wall
    public static void fillAgainstWallSmoothly(ServerLevel level, Vec3 posSource, double directionYaw, double scanDistance, int heightDiff, boolean searchAround, boolean ignoreOnEdge, int distanceIterations, int expectedLayers, int maxBlockHeight) {
        // Walks from posSource along directionYaw in 0.75-block steps for scanDistance blocks,
        // with direction (-sin yaw, cos yaw), so yaw 0 heads toward +Z and yaw 90 toward -X. The
        // pile goes in the last open column before a wall; if no wall is found within
        // scanDistance, nothing is placed.
        BlockPos sourceBlockPos = TFCVHelpers.blockPos(posSource);
        int y = sourceBlockPos.getY();
        final float stepLength = 0.75f;
        Vec3 posLastNonWall = new Vec3(posSource.x(), posSource.y(), posSource.z());
        Vec3 posWall = null;

        BlockPos lastScannedPosXZ = null;
        int previousBlockHeight = 0;

        for (float i = 0f; i < scanDistance; i += stepLength) {
            double vecX = (- Math.sin(Math.toRadians(directionYaw))) * i;
            double vecZ = (Math.cos(Math.toRadians(directionYaw))) * i;

            int x = Mth.floor(posSource.x() + vecX);
            int z = Mth.floor(posSource.z() + vecZ);

            BlockPos pos = new BlockPos(x, y, z);
            BlockPos posXZ = new BlockPos(x, 0, z);
            BlockState state = TFCVHelpers.getBlockState(level, pos);
            // Two steps often land in the same column, so each column is judged once. posXZ fixes
            // Y at 0, so only X and Z are compared.
            if (lastScannedPosXZ == null || !posXZ.equals(lastScannedPosXZ)) {
                lastScannedPosXZ = new BlockPos(posXZ);

                // A block counts as an obstacle only if its shape reaches at least a quarter block
                // high; lower shapes count as open ground.
                boolean collided = !state.getShape(level, pos).isEmpty() && state.getShape(level, pos).bounds().maxY >= 0.25;
                if (!state.isEmpty() && collided) {
                    BlockPos posUp = new BlockPos(x, y + 1, z);
                    BlockState stateUp = TFCVHelpers.getBlockState(level, posUp);

                    // An occupied space above a solid block makes that block a wall.
                    if (!stateUp.isEmpty()) {
                        posWall = new Vec3(posSource.x() + vecX, y, posSource.z() + vecZ);
                        break;
                    } else {
                        // Otherwise the rise from the previous height decides. With heightDiff 2
                        // on flat ground (0), a 2-layer pile passes and becomes the new previous
                        // height, while a full block (8) right after it is a wall, since 8 - 2 >
                        // 2. A full block that passes makes the scan climb one Y and resets the
                        // previous height to 0.
                        int height = getHeightForAnyBlock(level, posUp, state);
                        if (height - previousBlockHeight > heightDiff) {
                            posWall = new Vec3(posSource.x() + vecX, y, posSource.z() + vecZ);
                            break;
                        }

                        if (height == 8) {
                            previousBlockHeight = 0;
                            y++;
                        } else {
                            previousBlockHeight = height;
                        }

                        posLastNonWall = new Vec3(posSource.x() + vecX, y, posSource.z() + vecZ);
                    }
                } else {
                    posLastNonWall = new Vec3(posSource.x() + vecX, y, posSource.z() + vecZ);
                }
            }
        }

        if (posWall != null) {
            // The pile goes at the last open column, or at posSource when the first column was
            // already a wall. It is skipped if the fluid there is one FLUID cannot hold; EMPTY is
            // listed, so dry spots pass.
            BlockPos pos = TFCVHelpers.blockPos(posLastNonWall);
            BlockState state = TFCVHelpers.getBlockState(level, pos);
            FluidProperty fluidProperty = TFCVBlocks.VOLCANIC_ASH.get().getFluidProperty();

            if (!fluidProperty.canContain(state.getFluidState().getType())) {
                return;
            }

            placePile(level, pos, searchAround, ignoreOnEdge, distanceIterations, expectedLayers, maxBlockHeight);
        }
    }

    public static int getHeightForAnyBlock(ServerLevel world, BlockPos pos, BlockState state) {
        // Measures height in eighths of a block: the LAYERS value for any layered block, 4 for any
        // slab whatever its type, 0 for air and 8 for everything else.
        Block block = state.getBlock();
        if (state.hasProperty(PileBlock.LAYERS)) {
            return state.getValue(PileBlock.LAYERS);
        } else if (block instanceof SlabBlock) {
            return 4;
        } else if (block == Blocks.AIR) {
            return 0;
        }
        return 8;
    }

    // Whether any horizontal neighbour of the block below is empty or replaceable
    public static boolean isOnEdge(ServerLevel level, BlockPos pos) {
        int found = 0;
        BlockPos initialPos = pos.below();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjPosBelow = initialPos.relative(direction);
            BlockState adjStateBelow = TFCVHelpers.getBlockState(level, adjPosBelow);

            // Flowers and single-block-replaceable blocks count as gaps alongside empty spaces;
            // one gap among the four horizontal neighbours is enough.
            if (adjStateBelow.isEmpty() || Helpers.isBlock(adjStateBelow, BlockTags.FLOWERS) || Helpers.isBlock(adjStateBelow, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) {
                found++;
            }
        }

        return found > 0;
    }

    public static BlockPos findOptimalLocation(ServerLevel level, BlockPos pos, BlockState state, RandomSource random, int distanceIterations) {
        // Walks downhill across piles. From a pile, it moves to a horizontal neighbour pile with
        // fewer layers that canPlacePile accepts, at most distanceIterations times. It returns
        // where the walk stops, which is pos itself when pos holds no pile, iterations are 0 or no
        // neighbour qualifies.
        if (state.getBlock() instanceof PileBlock && distanceIterations > 0) {
            BlockPos targetPos = null;

            int found = 0;
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos adjPos = pos.relative(direction);
                BlockState adjState = TFCVHelpers.getBlockState(level, adjPos);

                if (adjState.getBlock() instanceof PileBlock && adjState.getValue(LAYERS) < state.getValue(LAYERS) && canPlacePile(level, adjPos, adjState)) {
                    found++;
                    // Reservoir sampling: the k-th qualifying neighbour replaces the choice with
                    // chance 1/k, so each of k candidates ends up chosen with chance 1/k. With two
                    // lower neighbours, each is picked half the time.
                    if (targetPos == null || random.nextInt(found) == 0) {
                        targetPos = adjPos;
                    }
                }
            }

            if (targetPos != null) {
                int iterations = distanceIterations - 1;
                return findOptimalLocation(level, targetPos, TFCVHelpers.getBlockState(level, targetPos), random, iterations);
            }
        }
        return pos;
    }

    // Search from a spot to place a single Volcanic Ash
    public static void placePile(ServerLevel level, BlockPos surfacePos, boolean searchAround, boolean ignoreOnEdge, int distanceIterations, int expectedLayers, int maxBlockHeight) {
        RandomSource random = level.getRandom();

        // Skip if the ash already reaches maxBlockHeight blocks below
        BlockState blockAtMaxDepth = TFCVHelpers.getBlockState(level, surfacePos.below(maxBlockHeight));
        if (blockAtMaxDepth.getBlock() instanceof PileBlock) {
            return;
        }

        // Tries the surface, then one block lower, then two, stopping at the first position that
        // reports success.
        if (!placePile(level, surfacePos, random, expectedLayers, searchAround, ignoreOnEdge, distanceIterations)) {
            if (!placePile(level, surfacePos.below(), random, expectedLayers, searchAround, ignoreOnEdge, distanceIterations)) {
                placePile(level, surfacePos.below(2), random, expectedLayers, searchAround, ignoreOnEdge, distanceIterations);
            }
        }

    }

    // Place a Volcanic Ash layer
    public static boolean placePile(ServerLevel level, BlockPos initialPos, RandomSource random, int expectedLayers, boolean searchAround, boolean ignoreOnEdge, int distanceIterations) {
        // An expected layer count below 1 places nothing. Edge positions are rejected unless
        // ignoreOnEdge is set, and the check uses the starting position before any search.
        if (expectedLayers < 1) {
            return false;
        }
        if (!ignoreOnEdge && isOnEdge(level, initialPos)) {
            return false;
        }

        if (searchAround) {
            BlockPos pos = findOptimalLocation(level, initialPos, TFCVHelpers.getBlockState(level, initialPos), random, distanceIterations);
            BlockState state = TFCVHelpers.getBlockState(level, pos);
            return placePileAt(level, pos, state, random, expectedLayers);
        }

        return placePileAt(level, initialPos, TFCVHelpers.getBlockState(level, initialPos), random, expectedLayers);
    }

    public static boolean placePileAt(ServerLevel level, BlockPos pos, BlockState state, RandomSource random, int expectedLayers) {
        BlockState pile = TFCVBlocks.VOLCANIC_ASH.get().defaultBlockState();
        // An existing pile below 8 layers gains one layer only if that state survives and
        // expectedLayers exceeds the current count. It returns true either way, so the caller's
        // fallback to lower positions stops here. For example, expectedLayers 3 on a 3-layer pile
        // leaves it unchanged yet reports success.
        if (state.getBlock() instanceof PileBlock && state.getValue(LAYERS) < 8) {
            int currentLayers = state.getValue(LAYERS);
            BlockState newState = state.setValue(LAYERS, currentLayers + 1);
            if (newState.canSurvive(level, pos)) {
                if (expectedLayers > currentLayers) {
                    level.setBlock(pos, newState, Block.UPDATE_ALL_IMMEDIATE);
                }
            }
            return true;
        } else {
            // Elsewhere, a new one-layer pile is laid over the current block, hiding it, when
            // canPlacePile allows.
            if (canPlacePile(level, pos, state)) {
                PileBlock.placePile(level, pos, state, 1, false);
                return true;
            } else if (state.isAir() && pile.canSurvive(level, pos)) {
                level.setBlock(pos, pile, Block.UPDATE_ALL_IMMEDIATE);
                return true;
            }
        }
        return false;
    }
}
