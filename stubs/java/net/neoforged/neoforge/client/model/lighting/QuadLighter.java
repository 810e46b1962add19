// Stand-in for NeoForge QuadLighter: lights one baked quad (brightness + lightmap per vertex), tints it and emits it.
package net.neoforged.neoforge.client.model.lighting;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class QuadLighter {
    private final BlockColors colors;
    private final float[] brightness = new float[4];
    private final int[] lightmap = new int[4];
    private BlockAndTintGetter level;
    private BlockPos pos;
    private BlockState state;

    protected QuadLighter(BlockColors colors) {
        this.colors = colors;
    }

    public void setup(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public void reset() {
        this.level = null;
        this.pos = null;
        this.state = null;
    }

    protected abstract float computeBrightness(BakedQuad quad, int vertex);

    protected abstract int computeLightmap(BlockAndTintGetter level, BlockPos pos, BakedQuad quad, int vertex);

    protected void computeLightingForQuad(BakedQuad quad) {
        for (int i = 0; i < 4; i++) {
            brightness[i] = computeBrightness(quad, i);
            lightmap[i] = computeLightmap(level, pos, quad, i);
        }
    }

    public void process(VertexConsumer consumer, PoseStack.Pose pose, BakedQuad quad, int overlay) {
        computeLightingForQuad(quad);
        float r = 1.0F;
        float g = 1.0F;
        float b = 1.0F;
        if (quad.isTinted() && state != null) {
            int color = colors.getColor(state, level, pos, quad.getTintIndex());
            if (color != -1) {
                r = ((color >> 16) & 0xFF) / 255.0F;
                g = ((color >> 8) & 0xFF) / 255.0F;
                b = (color & 0xFF) / 255.0F;
            }
        }
        consumer.putBulkData(pose, quad, brightness, r, g, b, 1.0F, lightmap, overlay, true);
    }

    /**
     * Each face gets a fixed shade here. The game's client level gives these same values for
     * ordinary dimensions, but where the dimension has constant ambient light it gives 0.9 for the
     * up and down faces, which this ignores.
     */
    protected static float shade(Direction direction) {
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1.0F;
            case NORTH, SOUTH -> 0.8F;
            case WEST, EAST -> 0.6F;
        };
    }
}
