/*
 * Supplies the sprite for mineral sheet block entities through TFC's static block entity model
 * interface. It uses the same per-face seeding as MineralSheetBlockEntityRenderer and the same
 * cachedSprites array on the block entity, so whichever path first fills a face fixes its texture
 * for both.
 */
package belbelia.client.render.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.dries007.tfc.client.RenderHelpers;
import net.dries007.tfc.client.model.SimpleStaticBlockEntityModel;
import net.dries007.tfc.common.blocks.DirectionPropertyBlock;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import tfcregistryapi.util.registry.RegistryOre;

import belbelia.client.ClientHelpers;
import belbelia.common.blockentities.MineralSheetBlockEntity;
import belbelia.common.blockentities.TFCVBlockEntities;

public enum MineralSheetBlockModel implements SimpleStaticBlockEntityModel<MineralSheetBlockModel, MineralSheetBlockEntity>
{
    INSTANCE;

    @Override
    public TextureAtlasSprite render(MineralSheetBlockEntity sheet, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay)
    {
        final BlockState state = sheet.getBlockState();
        TextureAtlasSprite sprite = null;
        final BlockPos pos = sheet.getBlockPos();
        final int x = pos.getX(), y = pos.getY(), z = pos.getZ();

        for (Direction dir : Direction.values())
        {
            if (state.getValue(DirectionPropertyBlock.getProperty(dir)))
            {
                RandomSource rand = MineralSheetBlockEntityRenderer.random(x, y, z, dir.ordinal());
                // Each enabled face overwrites sprite, so the last enabled face in
                // Direction.values() order is returned. No rotation is drawn from rand first, so
                // on an uncached face the texture is picked from the generator's first value.
                sprite = getOrCacheSprite(sheet, dir, rand);
            }
        }

        // With no enabled faces sprite stays null, and the missing texture is returned instead.
        if (sprite == null)
        {
            sprite = RenderHelpers.missingTexture();
        }

        return sprite;
    }

    public TextureAtlasSprite getOrCacheSprite(MineralSheetBlockEntity sheet, Direction direction, RandomSource rand)
    {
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

    @Override
    public BlockEntityType<MineralSheetBlockEntity> type()
    {
        return TFCVBlockEntities.MINERAL_SHEET.get();
    }

    @Override
    public int faces(MineralSheetBlockEntity blockEntity)
    {
        // Six directions times 6 gives 36.
        return Direction.values().length * 6;
    }
}
