// Stand-in for NeoForge IGeometryLoader: a custom model loader named by a block model JSON's "loader"; here it draws a block in place of the baked model.
package net.neoforged.neoforge.client.model.geometry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public interface IGeometryLoader<T> {
    /** Tessellates the block at pos through this loader's model. */
    void render(BlockAndTintGetter level, BlockPos pos, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay);
}
