/*
 * Gives TFC wall torches the same fire behaviour as the standing torch. On each random tick it
 * builds a fire state for each of the 26 neighbouring cells with getFire. It places that fire on a
 * rare roll when the cell is replaceable or empty, and otherwise may send lava particles there. A
 * static hook at the head of the constructor runs before the block is built, and the overrides
 * make the wall torch flammable.
 */
package belbelia.mixin.blocks;

import java.util.Map;

import net.dries007.tfc.common.blocks.ExtendedProperties;
import net.dries007.tfc.common.blocks.TFCWallTorchBlock;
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
import net.minecraft.world.level.block.WallTorchBlock;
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

@Mixin(TFCWallTorchBlock.class)
public abstract class TFCWallTorchBlockMixin extends WallTorchBlock {

    /**
     * Exists only so the class compiles against WallTorchBlock's constructor; the behaviour comes
     * from the handlers below.
     */
    public TFCWallTorchBlockMixin(ExtendedProperties properties, SimpleParticleType particle) {
        super(particle, properties.properties().ignitedByLava());
    }

    /**
     * Static because it runs at the head of TFCWallTorchBlock's constructor, so ensureRandomTicks
     * sees the ExtendedProperties before the block is built from them.
     */
    @Inject(method = "<init>(Lnet/dries007/tfc/common/blocks/ExtendedProperties;Lnet/minecraft/core/particles/SimpleParticleType;)V", at = @At("HEAD"), remap = true)
    private static void inject$initHead(ExtendedProperties extendedProperties, SimpleParticleType particle, CallbackInfo ci) {
        BlockPropertiesHelper.ensureRandomTicks(extendedProperties);
    }

    @Inject(method = "randomTick", at = @At("HEAD"))
    private void inject$randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {

        // Walks the 3×3×3 cube around the torch; the check below drops the centre, so 26 cells are
        // visited.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dy != 0 || dz != 0) {
                        BlockPos relativePos = pos.offset(dx, dy, dz);
                        BlockState relativeState = level.getBlockState(relativePos);

                        BlockState placedFire = getFire(level, relativePos);

                        if (placedFire != null) {
                            // Needs both a 0.1% roll and a replaceable or empty cell; if all 26
                            // neighbours are open, the chance of at least one fire per random tick
                            // is about 1 − 0.999^26 ≈ 2.6%.
                            if (level.random.nextFloat() < 0.001F && (Helpers.isBlock(relativeState, BlockTags.REPLACEABLE) || relativeState.isEmpty())) {
                                level.setBlockAndUpdate(relativePos, placedFire);
                            } else {
                                // Failed rolls and solid cells both end here, so about 25% of
                                // neighbours, around 6.5 of 26, get lava particles per tick.
                                RandomSource rand = level.getRandom();
                                if (rand.nextDouble() <= 0.25) {
                                    // The particle position is a random point within the neighbour
                                    // cell.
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
        // Default fire is used when the block below can catch fire facing up and its top face is
        // sturdy.
        boolean canCatchFire = fireBlock.canCatchFire(level, belowPos, Direction.UP) && belowState.isFaceSturdy(level, belowPos, Direction.UP);
        if (!canCatchFire) {
            BlockState defaultState = fireBlock.defaultBlockState();
            @SuppressWarnings("unchecked")
            Map<Direction, BooleanProperty> directionProperties = (Map<Direction, BooleanProperty>) Reflect.get(fireBlock, "PROPERTY_BY_DIRECTION");

            // Otherwise each side property is set from whether the neighbour in that direction can
            // catch fire on the face toward pos, so the fire attaches to flammable sides; a
            // direction missing from the map keeps its default.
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
     * With the spread speed and flammability below, these overrides let fire catch on the wall
     * torch and burn it.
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
