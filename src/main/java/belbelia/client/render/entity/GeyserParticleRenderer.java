/*
 * Draws a geyser particle entity as a spinning, scaled copy of a lava or water geyser block,
 * reading its look from the entity's synced data. The blockState and light fields are set on each
 * render call and shared by every particle this renderer draws. They therefore hold only the
 * values of the entity most recently drawn.
 */
package belbelia.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.entities.GeyserParticle;

@SuppressWarnings({"ResultOfMethodCallIgnored", "NullableProblems"})
public class GeyserParticleRenderer extends EntityRenderer<GeyserParticle>
{
    public final BlockRenderDispatcher blockRenderer;

    public BlockState blockState = null;
    public int light = 0;

    public GeyserParticleRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        this.shadowRadius = 0.5F;
        this.blockRenderer = context.getBlockRenderDispatcher();
    }

    @Override
    public void render(GeyserParticle entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        // Block and light are chosen for each entity drawn.
        if (entity.getEntityData().get(GeyserParticle.IS_LAVA))
        {
            // Lava ignores world light and renders at full brightness; water uses the light passed
            // in.
            this.light = LightTexture.FULL_BRIGHT;
            this.blockState = TFCVBlocks.GEYSER_LAVA.get().defaultBlockState();
        }
        else
        {
            this.light = packedLight;
            this.blockState = TFCVBlocks.GEYSER_WATER.get().defaultBlockState();
        }
        // Size grows with the square of SIZE: SIZE 8 gives 2 * 1 = 2, SIZE 4 gives 2 * 0.25 = 0.5,
        // and SIZE 0 gives 0, which skips drawing.
        final float size = 2f * (float) Math.pow((entity.getEntityData().get(GeyserParticle.SIZE)) / 8f, 2);

        if (size > 0 && blockState != null)
        {
            // Push and pop keep these transforms from reaching super.render.
            poseStack.pushPose();
            // Lifting half a block before scaling puts the scale and spin pivot half a block above
            // the entity origin.
            poseStack.translate(0, 0.5f, 0);
            poseStack.scale(size, size, size);

            // The angle in degrees is interpolated time times SPIN_SPEED: SPIN_SPEED 3 at
            // tickCount 10 with partialTicks 0 gives 30.
            final float angle = (entity.tickCount + partialTicks) * entity.getEntityData().get(GeyserParticle.SPIN_SPEED);
            final Quaternionf spinQuaternion = entity.getEntityData().get(GeyserParticle.SPIN_QUATERNION);
            // The synced quaternion is copied before rotating, and its own x, y, z components
            // serve as the spin axis.
            final Quaternionf q = new Quaternionf(spinQuaternion).rotateAxis((float) Math.toRadians(angle), spinQuaternion.x(), spinQuaternion.y(), spinQuaternion.z());
            poseStack.mulPose(q);
            // These three steps shift by (-0.5, -0.5, 0.5) rotated -90 degrees about Y, which is
            // (-0.5, -0.5, -0.5), centring the unit block model on the pivot; the final +90 undoes
            // the rotation.
            poseStack.mulPose(Axis.YP.rotationDegrees(-90));
            poseStack.translate(-0.5f, -0.5f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90));

            renderBlock(blockRenderer, blockState, poseStack, buffer, light);

            poseStack.popPose();
        }

        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    public static void renderBlock(BlockRenderDispatcher blockRenderDispatcher, BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        blockRenderDispatcher.renderSingleBlock(state, poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, RenderType.TRANSLUCENT_MOVING_BLOCK);
    }

    @Override
    public ResourceLocation getTextureLocation(GeyserParticle entity)
    {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
