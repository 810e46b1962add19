// Stand-in for TFC's water-like fluids (salt water, spring water): water behaviour with their own fluid and block.
package net.dries007.tfc.common.fluids;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;

public abstract class TFCWaterFluid extends WaterFluid {
    private final Supplier<? extends Fluid> source;
    private final Supplier<? extends Fluid> flowing;
    private final Supplier<? extends Block> block;

    protected TFCWaterFluid(Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing, Supplier<? extends Block> block) {
        this.source = source;
        this.flowing = flowing;
        this.block = block;
    }

    @Override
    public Fluid getFlowing() {
        return flowing.get();
    }

    @Override
    public Fluid getSource() {
        return source.get();
    }

    @Override
    protected FluidState getNewLiquid(Level level, BlockPos pos, BlockState state) {
        return FluidHelpers.getNewFluidWithMixing(this, level, pos, state, getDropOff(level));
    }

    @Override
    protected BlockState createLegacyBlock(FluidState state) {
        return block.get().defaultBlockState().setValue(LiquidBlock.LEVEL, getLegacyLevel(state));
    }

    public static class Source extends TFCWaterFluid {
        public Source(Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing, Supplier<? extends Block> block) {
            super(source, flowing, block);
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

    public static class Flowing extends TFCWaterFluid {
        public Flowing(Supplier<? extends Fluid> source, Supplier<? extends Fluid> flowing, Supplier<? extends Block> block) {
            super(source, flowing, block);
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
}
