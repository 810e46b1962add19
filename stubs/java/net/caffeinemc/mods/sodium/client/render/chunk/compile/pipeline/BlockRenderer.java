// Stand-in for Sodium BlockRenderer: colours a block quad by its tint (block colour × existing vertex colour).
package net.caffeinemc.mods.sodium.client.render.chunk.compile.pipeline;

import net.caffeinemc.mods.sodium.api.util.ColorMixer;
import net.caffeinemc.mods.sodium.client.render.frapi.mesh.MutableQuadViewImpl;
import net.caffeinemc.mods.sodium.client.render.frapi.render.AbstractBlockRenderContext;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderer extends AbstractBlockRenderContext {
    private final BlockColors colors;
    private final int[] vertexColors = new int[4];

    public BlockRenderer(BlockColors colors) {
        this.colors = colors;
    }

    public void renderQuad(BlockAndTintGetter level, BlockState state, BlockPos pos, MutableQuadViewImpl quad) {
        prepare(level, state, pos);
        colorizeQuad(quad, quad.colorIndex());
    }

    private void colorizeQuad(MutableQuadViewImpl quad, int colorIndex) {
        if (colorIndex == -1) {
            return;
        }
        // One BlockColors colour tints all four vertices, where Sodium asks a colour provider for
        // a colour per vertex.
        int color = colors.getColor(state, level, pos, colorIndex);
        for (int i = 0; i < 4; i++) {
            vertexColors[i] = 0xFF000000 | (color == -1 ? 0xFFFFFF : color);
            quad.color(i, ColorMixer.mulComponentWise(vertexColors[i], quad.color(i)));
        }
    }
}
