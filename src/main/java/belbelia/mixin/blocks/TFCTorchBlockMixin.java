/*
 * Makes TFC standing torches a fire source. On each random tick the torch checks its 26
 * neighbouring cells and builds a fire state for each with getFire. On a rare roll it places that
 * fire in a cell that is replaceable or empty, and otherwise it may send lava particles there. The
 * static constructor hook runs before the block is built, and the three overrides make the torch
 * flammable to ordinary fire.
 */
package belbelia.mixin.blocks;

import java.util.Map;

import net.dries007.tfc.common.blocks.ExtendedProperties;
import net.dries007.tfc.common.blocks.TFCTorchBlock;
import net.dries007.tfc.util.Helpers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import belbelia.util.BlockPropertiesHelper;
import belbelia.util.Reflect;
import belbelia.util.TFCVHelpers;

@Mixin(TFCTorchBlock.class)
public abstract class TFCTorchBlockMixin extends TorchBlock {

    /**
     * Only gives the class a TorchBlock constructor to compile against; the behaviour comes from
     * the handlers below.
     */
    public TFCTorchBlockMixin(ExtendedProperties properties, SimpleParticleType particle) {
        super(particle, properties.properties().ignitedByLava());
    }

    /**
     * Runs at the head of TFCTorchBlock's constructor, which is why it is static, so
     * ensureRandomTicks sees the ExtendedProperties before the block is built from them.
     */
    @Inject(method = "<init>(Lnet/dries007/tfc/common/blocks/ExtendedProperties;Lnet/minecraft/core/particles/SimpleParticleType;)V", at = @At("HEAD"), remap = true)
    private static void inject$initHead(ExtendedProperties extendedProperties, SimpleParticleType particle, CallbackInfo ci) {
        BlockPropertiesHelper.ensureRandomTicks(extendedProperties);
    }

    @Inject(method = "randomTick", at = @At("HEAD"))
    private void inject$randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {

        // Visits every cell of the 3×3×3 cube around the torch; the check below skips the torch's
        // own cell, leaving 26.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dy != 0 || dz != 0) {
                        BlockPos relativePos = pos.offset(dx, dy, dz);
                        BlockState relativeState = level.getBlockState(relativePos);

                        BlockState placedFire = getFire(level, relativePos);

                        if (placedFire != null) {
                            // Fire is placed only when a 0.1% roll succeeds and the cell is
                            // replaceable or empty; with all 26 cells open that is about 1 −
                            // 0.999^26 ≈ 2.6% per random tick.
                            if (level.random.nextFloat() < 0.001F && (Helpers.isBlock(relativeState, BlockTags.REPLACEABLE) || relativeState.isEmpty())) {
                                level.setBlockAndUpdate(relativePos, placedFire);
                            } else {
                                // Both a failed roll and a solid cell land here, so about a
                                // quarter of the neighbours, roughly 6.5 of 26, show lava
                                // particles each tick.
                                RandomSource rand = level.getRandom();
                                if (rand.nextDouble() <= 0.25) {
                                    // Picks a random point inside the neighbour cell for the
                                    // particle.
                                    double x = relativePos.getX() + random.nextFloat();
                                    double y = relativePos.getY() + random.nextFloat();
                                    double z = relativePos.getZ() + random.nextFloat();
                                    TFCVHelpers.sendParticles(level, ParticleTypes.LAVA, relativePos, 32d, x, y, z);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Fire state to place at pos; the side properties are read from FireBlock by reflection
    @Unique
    private BlockState getFire(ServerLevel level, BlockPos pos) {
        BlockPos belowPos = pos.below();
        BlockState belowState = level.getBlockState(belowPos);
        FireBlock fireBlock = (FireBlock) Blocks.FIRE;
        // Plain fire is chosen when the block underneath can catch fire on its top face and that
        // face is sturdy.
        boolean canCatchFire = fireBlock.canCatchFire(level, belowPos, Direction.UP) && belowState.isFaceSturdy(level, belowPos, Direction.UP);
        if (!canCatchFire) {
            BlockState defaultState = fireBlock.defaultBlockState();
            @SuppressWarnings("unchecked")
            Map<Direction, BooleanProperty> directionProperties = (Map<Direction, BooleanProperty>) Reflect.get(fireBlock, "PROPERTY_BY_DIRECTION");

            // Otherwise each side flag is set from whether the neighbour in that direction can
            // catch fire on the face toward pos, giving fire that clings to flammable sides; a
            // direction with no property in the map is left as it is.
            for (Direction direction : Direction.values()) {
                BooleanProperty dir = directionProperties.get(direction);
                if (dir != null) {
                    defaultState = defaultState.setValue(dir, fireBlock.canCatchFire(level, pos.relative(direction), direction.getOpposite()));
                }
            }

            return defaultState;
        } else if (canCatchFire) {
            return fireBlock.defaultBlockState();
        }

        return null;
    }

    /**
     * Together with the two values below, these overrides let fire spread onto the torch and burn
     * it like any flammable block.
     */
    @Override
    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        return true;
    }

    @Override
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        return 40;
    }

    @Override
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 10;
    }
}
