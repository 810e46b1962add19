/*
 * Hooks vanilla lava in two places: after each random tick on a server level it hands the
 * position, state and random source to FluidBlockEventHelpers.handleLavaRandomTick, and it
 * replaces the spread delay with the value from computeLavaSpreadDelay.
 */
package belbelia.mixin.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import belbelia.util.FluidBlockEventHelpers;

@Mixin(value = LavaFluid.class, priority = 1000)
public abstract class LavaFluidMixin extends FlowingFluid
{
    @Inject(method = "randomTick", at = @At("TAIL"))
    private void inject$randomTick(Level level, BlockPos pos, FluidState state, RandomSource random, CallbackInfo ci)
    {
        // Random ticks on a level that is not a ServerLevel do nothing extra here, since the
        // helper needs a ServerLevel.
        if (level instanceof ServerLevel server)
        {
            FluidBlockEventHelpers.handleLavaRandomTick(server, pos, state, random);
        }
    }

    @Inject(method = "getSpreadDelay", at = @At("HEAD"), cancellable = true)
    private void inject$getSpreadDelay(
            Level level,
            BlockPos pos,
            FluidState currentState,
            FluidState newState,
            CallbackInfoReturnable<Integer> cir)
    {
        // Setting the return value at the head cancels vanilla's own delay, so every lava spread
        // delay comes from the helper.
        cir.setReturnValue(FluidBlockEventHelpers.computeLavaSpreadDelay(level, pos, currentState, newState));
    }
}
