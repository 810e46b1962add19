// Stand-in for TFC HotWaterBlock: the liquid block of spring (hot) water.
package net.dries007.tfc.common.blocks;

import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;

public class HotWaterBlock extends LiquidBlock {
    public HotWaterBlock(FlowingFluid fluid, Properties properties) {
        super(fluid, properties);
    }
}
