// Stand-in for TFC TFCTorchBlock: a standing torch made from ExtendedProperties; declares its own randomTick.
package net.dries007.tfc.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;

public class TFCTorchBlock extends TorchBlock {
    public TFCTorchBlock(ExtendedProperties properties, SimpleParticleType particle) {
        super(particle, properties.properties());
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // TFC torches keep burning here; add-ons hook this tick.
    }
}
