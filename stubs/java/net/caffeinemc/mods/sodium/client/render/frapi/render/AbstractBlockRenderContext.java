// Stand-in for Sodium AbstractBlockRenderContext: the block being rendered (level, state, position) shared by Sodium's block renderers.
package net.caffeinemc.mods.sodium.client.render.frapi.render;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractBlockRenderContext {
    protected BlockAndTintGetter level;
    protected BlockState state;
    protected BlockPos pos;

    protected void prepare(BlockAndTintGetter level, BlockState state, BlockPos pos) {
        this.level = level;
        this.state = state;
        this.pos = pos;
    }
}
