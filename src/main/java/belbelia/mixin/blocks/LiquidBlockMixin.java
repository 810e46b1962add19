/*
 * Adds a NATURAL block-state property to liquid blocks, defaulting to true, and passes two liquid
 * events to FluidBlockEventHelpers. These are entities inside a liquid on a server level, and
 * random ticks of TFC hot water blocks. Each injection runs after vanilla's own code, at method
 * tail or constructor return.
 */
package belbelia.mixin.blocks;

import net.dries007.tfc.common.blocks.HotWaterBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.util.FluidBlockEventHelpers;

/**
 * Joins liquid blocks to the mod: NATURAL on their states, entities inside them and hot spring
 * random ticks. Lava's random ticks already reach the mod through LavaFluidMixin.
 */
@Mixin(LiquidBlock.class)
public abstract class LiquidBlockMixin extends Block
{
    public LiquidBlockMixin(Properties properties)
    {
        super(properties);
    }

    /**
     * Block's constructor calls this before any default state exists, so the property must be
     * added here for states to carry it; the number of states per liquid doubles.
     */
    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    protected void inject$createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder, CallbackInfo ci)
    {
        builder.add(TFCVBlockStateProperties.NATURAL);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void inject$init(CallbackInfo ci)
    {
        // This replaces the default state that LiquidBlock's constructor has just registered;
        // trySetValue leaves the state as it is if NATURAL is absent.
        registerDefaultState(defaultBlockState().trySetValue(TFCVBlockStateProperties.NATURAL, true));
    }

    @Inject(method = "entityInside", at = @At("TAIL"))
    private void inject$entityInside(BlockState state, Level level, BlockPos pos, Entity entity, CallbackInfo ci)
    {
        // Client-side calls are skipped.
        if (level instanceof ServerLevel server)
        {
            FluidBlockEventHelpers.handleLiquidEntityInteraction(server, pos, state, entity);
        }
    }

    @Inject(method = "randomTick", at = @At("TAIL"))
    private void inject$randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci)
    {
        // The cast to Object is needed because the compiler sees the mixin class rather than the
        // target, so a direct instanceof against HotWaterBlock would not compile.
        if ((Object) this instanceof HotWaterBlock)
        {
            FluidBlockEventHelpers.handleLiquidRandomTick(level, pos, state, random);
        }
    }
}
