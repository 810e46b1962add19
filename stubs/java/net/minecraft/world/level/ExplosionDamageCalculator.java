// Stand-in for Minecraft ExplosionDamageCalculator: decides which blocks an explosion may break.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ExplosionDamageCalculator {
    public float getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, FluidState fluid) {
        if (state.isAir() && fluid.isEmpty()) {
            // Air without fluid gives 0 here; Minecraft returns an empty Optional.
            return 0.0F;
        }
        return Math.max(state.getBlock().getExplosionResistance(), fluid.getExplosionResistance());
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }
}
