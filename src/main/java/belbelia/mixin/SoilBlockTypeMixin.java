/*
 * Intercepts TFC's SoilBlockType.create so the coarse dirt type builds a CharredBlock with dirt
 * map colour, gravel sound, 1.6 strength, a bass-drum note and a correct-tool requirement for
 * drops, instead of its usual block.
 */
package belbelia.mixin;

import net.dries007.tfc.common.blocks.ExtendedProperties;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.dries007.tfc.util.registry.RegistrySoilVariant;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import belbelia.common.blocks.CharredBlock;

@Mixin(SoilBlockType.class)
public abstract class SoilBlockTypeMixin {
    @Inject(method = "create", at = @At("HEAD"), cancellable = true)
    private void tfcv$overrideCoarseDirt(RegistrySoilVariant variant, CallbackInfoReturnable<Block> cir) {
        SoilBlockType self = (SoilBlockType) (Object) this;

        // Only COARSE_DIRT is replaced, and the soil variant argument is not used for it; for
        // every other type no return value is set and the original create runs.
        if (self == SoilBlockType.COARSE_DIRT) {
            Block replacement = new CharredBlock(
                ExtendedProperties.of()
                    .mapColor(MapColor.DIRT)
                    .sound(SoundType.GRAVEL)
                    .strength(1.6f)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops()
            );

            // Setting a return value on the cancellable callback ends create here with the
            // replacement block.
            cir.setReturnValue(replacement);
        }
    }
}
