// Stand-in for Minecraft ModelBlockRenderer: emits a block's baked quads through a QuadLighter (face culling against solid neighbours).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.lighting.FlatQuadLighter;

public class ModelBlockRenderer {
    private final FlatQuadLighter lighter;

    public ModelBlockRenderer(BlockColors colors) {
        this.lighter = new FlatQuadLighter(colors);
    }

    public void tesselateBlock(BlockAndTintGetter level, List<BakedQuad> quads, BlockState state, BlockPos pos, PoseStack poseStack,
                               VertexConsumer consumer, boolean checkSides, int packedLight, int packedOverlay) {
        lighter.setup(level, pos, state);
        lighter.setPackedLight(packedLight);
        try {
            for (BakedQuad quad : quads) {
                // Each quad is culled by its own direction here, whereas Minecraft culls only
                // faces that name a cullface and tests the neighbour's occlusion shape.
                if (checkSides && level != null && pos != null) {
                    BlockPos neighbour = pos.relative(quad.getDirection());
                    if (level.getBlockState(neighbour).isSolidRender(level, neighbour)) {
                        continue;
                    }
                }
                lighter.process(consumer, poseStack.last(), quad, packedOverlay);
            }
        } finally {
            lighter.reset();
        }
    }
}
