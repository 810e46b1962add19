package belbelia.mixin.client;

import net.caffeinemc.mods.sodium.client.render.frapi.mesh.MutableQuadViewImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import belbelia.client.TFCVColors;
import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.config.Config;
import belbelia.mixin.client.accessor.AbstractBlockRenderContextAccessor;

@Pseudo
@Mixin(targets = "net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer")
public abstract class BlockRendererMixin {

    /**
     * Recolours the quad after Sodium's colouring, only for blocks with CHARRED above 0. Every
     * other case keeps the original.
     */
    @Inject(method = "colorizeQuad", at = @At("RETURN"), remap = true)
    private void inject$colorizeQuad(MutableQuadViewImpl quad, int colorIndex, CallbackInfo ci) {
        if (!Config.CLIENT.enableBurnTint.get()) {
            return;
        }

        AbstractBlockRenderContextAccessor acc = (AbstractBlockRenderContextAccessor) this;

        BlockState state = acc.getState();
        BlockPos pos = acc.getPos();

        if (state == null || !state.hasProperty(TFCVBlockStateProperties.CHARRED)) {
            return;
        }

        int charred = state.getValue(TFCVBlockStateProperties.CHARRED);
        if (charred <= 0) {
            return;
        }

        int burnColor = TFCVColors.getColor(pos, charred);
        // A colour of 0 means no burn tint, so the original colouring is kept.
        if (burnColor == 0) {
            return;
        }

        // One pass for each of the quad's four vertices.
        for (int i = 0; i < 4; i++) {
            int tint = burnColor;

            // Tinted quads blend their usual colour (vertex colour times quad colour, which Sodium
            // has just written) with the burn colour, weighted by charred.
            if (quad.hasColor()) {
                int base = quad.color(i);
                tint = TFCVColors.blendTint(base, tint, charred, 3.0);
            }

            // Alpha is forced to opaque.
            quad.color(i, 0xFF000000 | tint);
        }
    }
}
