/*
 * Draws each face that a mineral sheet's block state enables as a thin textured cuboid. For every
 * enabled face, render seeds a generator from the position and the face, draws a horizontal
 * texture rotation from it, and then gets the sprite through getOrCacheSprite. That method stores
 * the chosen texture location in the block entity's cachedSprites, so later frames reuse it. The
 * static random method is shared with MineralSheetBlockModel.
 */
package belbelia.client.render.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.dries007.tfc.client.RenderHelpers;
import net.dries007.tfc.common.blocks.DirectionPropertyBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import tfcregistryapi.util.registry.RegistryOre;

import belbelia.client.ClientHelpers;
import belbelia.common.blockentities.MineralSheetBlockEntity;
import belbelia.common.blocks.rock.MineralSheetBlock;
import belbelia.util.TFCVHelpers;

public class MineralSheetBlockEntityRenderer implements BlockEntityRenderer<MineralSheetBlockEntity>
{
    @Override
    public void render(MineralSheetBlockEntity sheet, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay)
    {
        final BlockState state = sheet.getBlockState();
        // Face properties are looked up through DirectionPropertyBlock below, so any other block
        // draws nothing.
        if (!(state.getBlock() instanceof DirectionPropertyBlock))
        {
            return;
        }

        final VertexConsumer builder = buffer.getBuffer(RenderType.cutout());
        final BlockPos pos = sheet.getBlockPos();
        final int x = pos.getX(), y = pos.getY(), z = pos.getZ();

        for (Direction dir : Direction.values())
        {
            if (state.getValue(DirectionPropertyBlock.getProperty(dir)))
            {
                RandomSource rand = random(x, y, z, dir.ordinal());
                // The rotation is drawn before the sprite lookup, so on an uncached face the
                // texture pick sees the generator's second value; swapping these calls changes
                // which texture and rotation each face gets.
                Direction uvRot = TFCVHelpers.DIRECTIONS_HORIZONTAL[rand.nextInt(TFCVHelpers.DIRECTIONS_HORIZONTAL.length)];
                TextureAtlasSprite sprite = getOrCacheSprite(sheet, dir, rand); // Control atlas cache
                renderSheet(poseStack, sprite, builder, dir, packedLight, packedOverlay, uvRot);
            }
        }
    }

    @Override
    public int getViewDistance()
    {
        // For example, a render distance of 12 gives 384.
        return Mth.ceil(Minecraft.getInstance().options.renderDistance().get() * 32);
    }

    public void renderSheet(PoseStack poseStack, TextureAtlasSprite sprite, VertexConsumer buffer, Direction direction, int packedLight, int packedOverlay, Direction uvRot)
    {
        ClientHelpers.renderTexturedCuboid(poseStack, buffer, sprite, packedLight, packedOverlay, MineralSheetBlock.getShapeForSingleFace(direction).bounds(), uvRot);
    }

    public TextureAtlasSprite getOrCacheSprite(MineralSheetBlockEntity sheet, Direction direction, RandomSource rand)
    {
        // Once a face has a cached location the generator is not consulted, so its texture stays
        // fixed for as long as that array entry is set.
        final int index = sheet.faceToIndex(direction);
        if (sheet.cachedSprites[index] != null)
        {
            return RenderHelpers.blockTexture(sheet.cachedSprites[index]);
        }

        RegistryOre ore = sheet.getOrCacheMineral(direction);
        ResourceLocation tex = ClientHelpers.getMineralTexture(ore, rand);
        sheet.cachedSprites[index] = tex;
        return RenderHelpers.blockTexture(tex);
    }

    public static RandomSource random(int x, int y, int z, int dir)
    {
        // Shifting every coordinate by the face ordinal gives each face of one block a different
        // seed: at (1, 2, 3), DOWN (0) gives 1*2*3 = 6 and UP (1) gives 2*3*4 = 24.
        x += dir;
        y += dir;
        z += dir;

        // The cast to long comes before the multiplications, so the product is computed in 64
        // bits; a zero factor makes the seed 0, and the positional fork still varies results by
        // position.
        long seed = (long) x * y * z;
        return RandomSource.create(seed).forkPositional().at(x, y, z);
    }
}
