// Stand-in for Minecraft LavaFluid: slow lava that sets fire around it and turns to stone where it meets water.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class LavaFluid extends FlowingFluid {
    @Override
    public Fluid getFlowing() {
        return Fluids.FLOWING_LAVA;
    }

    @Override
    public Fluid getSource() {
        return Fluids.LAVA;
    }

    @Override
    public boolean canConvertToSource(Level level) {
        return false;
    }

    @Override
    protected boolean isRandomlyTicking() {
        return true;
    }

    @Override
    protected void randomTick(Level level, BlockPos pos, FluidState state, RandomSource random) {
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOFIRETICK)) {
            return;
        }
        int steps = random.nextInt(3);
        if (steps > 0) {
            BlockPos p = pos;
            for (int i = 0; i < steps; i++) {
                p = p.offset(random.nextInt(3) - 1, 1, random.nextInt(3) - 1);
                if (!level.isLoaded(p)) {
                    return;
                }
                BlockState target = level.getBlockState(p);
                if (target.isAir()) {
                    if (hasFlammableNeighbour(level, p)) {
                        level.setBlockAndUpdate(p, EventHooks.fireFluidPlaceBlockEvent(level, p, pos, BaseFireBlock.getState(level, p)));
                        return;
                    }
                } else if (target.blocksMotion()) {
                    return;
                }
            }
        } else {
            for (int i = 0; i < 3; i++) {
                BlockPos p = pos.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
                if (!level.isLoaded(p)) {
                    return;
                }
                if (level.isEmptyBlock(p.above()) && level.getBlockState(p).isFlammable(level, p, Direction.UP)) {
                    BlockPos above = p.above();
                    level.setBlockAndUpdate(above, EventHooks.fireFluidPlaceBlockEvent(level, above, pos, BaseFireBlock.getState(level, above)));
                }
            }
        }
    }

    private static boolean hasFlammableNeighbour(LevelReader level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos p = pos.relative(direction);
            // Minecraft treats a position inside build height whose chunk is not loaded as not
            // flammable; here the state is read without that check.
            if (level.getBlockState(p).isFlammable(level, p, direction.getOpposite())) {
                return true;
            }
        }
        return false;
    }

    protected int getSpreadDelay(Level level, BlockPos pos, FluidState current, FluidState next) {
        int delay = getTickDelay(level);
        if (!current.isEmpty() && !next.isEmpty() && !current.getValue(FALLING) && !next.getValue(FALLING)
            && next.getHeight(level, pos) > current.getHeight(level, pos) && level.getRandom().nextInt(4) != 0) {
            delay *= 4;
        }
        return delay;
    }

    @Override
    protected void spreadTo(LevelAccessor level, BlockPos pos, BlockState state, Direction direction, FluidState fluidState) {
        // Minecraft tests water by fluid tag, plays a fizz, and returns without spreading when the
        // water is held by a block that is not a LiquidBlock; here that case falls through to
        // super.spreadTo.
        if (direction == Direction.DOWN && state.getBlock() instanceof LiquidBlock && state.getFluidState().getType().isSame(Fluids.WATER)) {
            level.setBlock(pos, EventHooks.fireFluidPlaceBlockEvent(level, pos, pos, Blocks.STONE.defaultBlockState()), Block.UPDATE_ALL);
            return;
        }
        super.spreadTo(level, pos, state, direction, fluidState);
    }

    /**
     * Empty here; Minecraft's lava plays its fizz effect at the position before replacing the
     * block.
     */
    @Override
    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    @Override
    protected int getSlopeFindDistance(LevelReader level) {
        return level.dimensionType().ultraWarm() ? 4 : 2;
    }

    @Override
    protected int getDropOff(LevelReader level) {
        return level.dimensionType().ultraWarm() ? 1 : 2;
    }

    @Override
    public int getTickDelay(LevelReader level) {
        return level.dimensionType().ultraWarm() ? 10 : 30;
    }

    @Override
    protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        return state.getHeight(level, pos) >= 0.44F && fluid.isSame(Fluids.WATER);
    }

    @Override
    protected float getExplosionResistance() {
        return 100.0F;
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.LAVA.defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    @Override
    public FluidType getFluidType() {
        return NeoForgeMod.LAVA_TYPE.value();
    }

    public static class Flowing extends LavaFluid {
        public Flowing() {
            registerDefaultState(defaultFluidState().setValue(LEVEL, 7).setValue(FALLING, false));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        @Override
        public int getAmount(FluidState state) {
            return state.getValue(LEVEL);
        }

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }
    }

    public static class Source extends LavaFluid {
        public Source() {
            registerDefaultState(defaultFluidState().setValue(FALLING, false));
        }

        @Override
        public int getAmount(FluidState state) {
            return 8;
        }

        @Override
        public boolean isSource(FluidState state) {
            return true;
        }
    }
}
