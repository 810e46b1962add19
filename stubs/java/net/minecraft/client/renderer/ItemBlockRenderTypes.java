// Stand-in for Minecraft ItemBlockRenderTypes: the block → render layer table filled by client setup.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> TYPES = new HashMap<>();

    public static synchronized void setRenderLayer(Block block, RenderType type) {
        TYPES.put(block, type);
    }

    public static synchronized RenderType getChunkRenderType(BlockState state) {
        return TYPES.getOrDefault(state.getBlock(), RenderType.solid());
    }
}
