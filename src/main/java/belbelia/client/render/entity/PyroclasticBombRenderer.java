/*
 * Draws a pyroclastic bomb entity as a spinning copy of the pyroclastic bomb block, scaled by the
 * entity's modelSize and swelling as its fuse runs out. The block state is fixed when the renderer
 * is built, and the spin pose matches GeyserParticleRenderer.
 */
package belbelia.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.entities.PyroclasticBomb;

@SuppressWarnings({"ResultOfMethodCallIgnored", "NullableProblems"})
public class PyroclasticBombRenderer extends EntityRenderer<PyroclasticBomb>
{
    public final BlockRenderDispatcher blockRenderer;
    public final BlockState blockState;

    public PyroclasticBombRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        this.shadowRadius = 0.5F;
        this.blockRenderer = context.getBlockRenderDispatcher();
        this.blockState = TFCVBlocks.PYROCLASTIC_BOMB.get().defaultBlockState();
    }

    @Override
    public void render(PyroclasticBomb entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        // A modelSize of 0 or less draws nothing but still reaches super.render.
        if (entity.modelSize > 0)
        {
            poseStack.pushPose();
            poseStack.translate(0, 0.5f, 0);
            poseStack.scale(entity.modelSize, entity.modelSize, entity.modelSize);

            // time counts down smoothly between ticks, and swelling starts once it drops below 10.
            float time = entity.getFuse() - partialTicks + 1.0F;
            if (time < 10.0F)
            {
                float progress = 1.0F - time / 10.0F;
                progress = Mth.clamp(progress, 0.0F, 1.0F);
                // The fourth power keeps early growth slight. Fuse 5 with partialTicks 0 gives
                // time 6, progress 0.4 and swell about 1.008, while fuse 0 gives time 1, progress
                // 0.9 and swell about 1.197; the clamp caps swell at 1.3.
                progress = progress * progress * progress * progress;
                float swell = 1.0F + progress * 0.3F;
                poseStack.scale(swell, swell, swell);
            }

            final float angle = (entity.tickCount + partialTicks) * entity.spinSpeed;
            // The spin axis is the quaternion's own x, y, z, and the quaternion is copied so
            // entity.spinQuaternion is left unchanged.
            final Quaternionf q = new Quaternionf(entity.spinQuaternion).rotateAxis((float) Math.toRadians(angle), entity.spinQuaternion.x, entity.spinQuaternion.y, entity.spinQuaternion.z);
            poseStack.mulPose(q);
            poseStack.mulPose(Axis.YP.rotationDegrees(-90));
            // The net offset is (-0.5, -0.5, -0.5), which centres the unit block model on the
            // pivot.
            poseStack.translate(-0.5f, -0.5f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90));

            // Unlike lava geysers, bombs use the world light passed in.
            renderBlock(blockRenderer, blockState, poseStack, buffer, packedLight);

            poseStack.popPose();
        }

        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    public static void renderBlock(BlockRenderDispatcher blockRenderDispatcher, BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        blockRenderDispatcher.renderSingleBlock(state, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.TRANSLUCENT_MOVING_BLOCK);
    }

    @Override
    public ResourceLocation getTextureLocation(PyroclasticBomb entity)
    {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
