// Stand-in for TFC SimpleStaticBlockEntityModel: a block-entity model drawn from code, registered as a geometry loader that draws it in the world.
package net.dries007.tfc.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public interface SimpleStaticBlockEntityModel<M extends SimpleStaticBlockEntityModel<M, BE>, BE extends BlockEntity> extends IGeometryLoader<M> {
    /** Draws the model and returns the particle sprite. */
    TextureAtlasSprite render(BE blockEntity, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay);

    BlockEntityType<BE> type();

    /** How many faces the model draws, to size the buffer. */
    int faces(BE blockEntity);

    /** The baked model draws the block entity's model, if the block has its block entity. */
    @Override
    default void render(BlockAndTintGetter level, BlockPos pos, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay) {
        level.getBlockEntity(pos, type()).ifPresent(be -> render(be, poseStack, buffer, packedLight, packedOverlay));
    }
}
