/*
 * Cancels TFC's onFluidPlaceBlock handler at its head on every call with no condition checked, so
 * none of its body runs for any fluid-place-block event it receives.
 */
package belbelia.mixin;

import net.dries007.tfc.ForgeEventHandler;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ForgeEventHandler.class)
public abstract class ForgeEventHandlerMixin {
    @Inject(method = "onFluidPlaceBlock", at = @At("HEAD"), cancellable = true)
    private static void tfcv$cancelFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event, CallbackInfo ci) {
        ci.cancel();
    }
}
