/*
 * When burn tint is on, takes over NeoForge's QuadLighter.process for blocks whose CHARRED value
 * is above 0. It lights the quad, writes it with the burn colour and cancels the original call.
 * The shadowed fields hold the block being lit, which QuadLighter sets before process runs. Any
 * early return leaves normal processing untouched.
 */
package belbelia.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.lighting.QuadLighter;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import belbelia.client.TFCVColors;
import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.config.Config;

@Mixin(value = QuadLighter.class, priority = 1000)
public abstract class QuadLighterMixin {

    @Shadow private BlockAndTintGetter level;
    @Shadow private BlockPos pos;
    @Shadow private BlockState state;
    @Shadow @Final private BlockColors colors;
    @Shadow @Final private float[] brightness;
    @Shadow @Final private int[] lightmap;

    @Shadow protected abstract void computeLightingForQuad(BakedQuad quad);

    @Inject(method = "process(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lcom/mojang/blaze3d/vertex/PoseStack$Pose;Lnet/minecraft/client/renderer/block/model/BakedQuad;I)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = true)
    private void inject$process(VertexConsumer consumer, PoseStack.Pose pose, BakedQuad quad, int overlay, CallbackInfo ci) {
        if (!Config.CLIENT.enableBurnTint.get()) {
            return;
        }

        if (state == null) {
            return;
        }

        if (!state.hasProperty(TFCVBlockStateProperties.CHARRED)) {
            return;
        }

        int charred = state.getValue(TFCVBlockStateProperties.CHARRED);
        if (charred <= 0) {
            return;
        }

        int tint = TFCVColors.getColor(pos, charred);
        if (tint == 0) {
            return;
        }

        // Tinted quads blend the block's colour for this tint index with the burn colour, weighted
        // by charred.
        if (quad.isTinted()) {
            int base = colors.getColor(state, level, pos, quad.getTintIndex());
            tint = TFCVColors.blendTint(base, tint, charred, 3.0);
        }

        // Unpacks the RGB bytes into 0–1 floats and ignores alpha; for 0x8040FF that gives r ≈
        // 0.502, g ≈ 0.251 and b = 1.0.
        float r = ((tint >> 16) & 0xFF) / 255.0f;
        float g = ((tint >> 8) & 0xFF) / 255.0f;
        float b = (tint & 0xFF) / 255.0f;

        // Fills brightness and lightmap, which putBulkData reads next, so this call must come
        // first.
        computeLightingForQuad(quad);
        consumer.putBulkData(pose, quad, brightness, r, g, b, 1.0f, lightmap, overlay, true);

        // Cancelling skips QuadLighter's own write, so the quad is not emitted twice.
        ci.cancel();
    }
}
