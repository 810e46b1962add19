// Stand-in for TFC ConnectedGrassBlock: a grass block with a snowy property.
package net.dries007.tfc.common.blocks.soil;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ConnectedGrassBlock extends Block {
    public static final BooleanProperty SNOWY = BooleanProperty.create("snowy");

    public ConnectedGrassBlock(Properties properties) {
        super(properties);
        registerDefaultState(getStateDefinition().any().setValue(SNOWY, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only SNOWY is defined here, without the per-side connection properties of TFC's grass
        // block.
        builder.add(SNOWY);
    }
}
