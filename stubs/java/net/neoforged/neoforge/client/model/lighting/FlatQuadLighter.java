// Stand-in for NeoForge FlatQuadLighter: one light value per quad (given, or read from the level beside the face), fixed face shading.
package net.neoforged.neoforge.client.model.lighting;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class FlatQuadLighter extends QuadLighter {
    private int packedLight = -1;

    public FlatQuadLighter(BlockColors colors) {
        super(colors);
    }

    public void setPackedLight(int packedLight) {
        this.packedLight = packedLight;
    }

    @Override
    protected float computeBrightness(BakedQuad quad, int vertex) {
        return quad.isShade() ? shade(quad.getDirection()) : 1.0F;
    }

    @Override
    protected int computeLightmap(BlockAndTintGetter level, BlockPos pos, BakedQuad quad, int vertex) {
        if (packedLight != -1 || level == null || pos == null) {
            return Math.max(packedLight, 0);
        }
        return LevelRenderer.getLightColor(level, pos.relative(quad.getDirection()));
    }
}
