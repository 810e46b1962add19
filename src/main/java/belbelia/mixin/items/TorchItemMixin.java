/*
 * Lets a dropped torch item set fire where it rests. After the original item update returns, the
 * injected code picks a target block, either the item's own position or the one beneath it. It
 * then asks getFire for a fire state that fits the blocks around that target. On the server, once
 * the item is old enough, a small random chance places that fire, kills the item and returns true;
 * otherwise the item may give off lava particles.
 */
package belbelia.mixin.items;

import java.util.Map;

import net.dries007.tfc.common.items.TorchItem;
import net.dries007.tfc.util.Helpers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import belbelia.util.Reflect;

@Mixin(TorchItem.class)
public abstract class TorchItemMixin extends StandingAndWallBlockItem {
    /**
     * Mixin merges these members into TorchItem rather than constructing this class; the
     * constructor is here only because the superclass has no no-argument constructor.
     */
    public TorchItemMixin(Block floorBlock, Block wallBlockIn, Item.Properties propertiesIn) {
        super(floorBlock, wallBlockIn, propertiesIn, Direction.DOWN);
    }

    @Inject(method = "onEntityItemUpdate", at = @At("RETURN"), cancellable = true)
    private void inject$onEntityItemUpdate(ItemStack stack, ItemEntity itemEntity, CallbackInfoReturnable<Boolean> cir) {
        Level level = itemEntity.level();
        BlockPos pos = itemEntity.blockPosition();
        BlockState stateAt = level.getBlockState(pos);
        BlockPos downPos = itemEntity.blockPosition().below();

        // An item in an empty block counts as lying on the block beneath it, so fire goes into
        // downPos after 20 ticks of age. Otherwise the item targets its own position and must wait
        // 160 ticks.
        boolean isNotInBlock = level.isEmptyBlock(pos);
        BlockState checkState = isNotInBlock ? level.getBlockState(downPos) : stateAt;

        int ageRequirement = isNotInBlock ? 20 : 160;
        BlockState placedFire = getFire(level, isNotInBlock ? downPos : pos);

        if (placedFire != null) {
            // The 0.001 chance means fire appears about once per thousand updates on average after
            // the age passes. The target block must be replaceable or empty, and only the server
            // places the fire.
            if (itemEntity.getAge() > ageRequirement && level.random.nextFloat() < 0.001f && !level.isClientSide() && (Helpers.isBlock(checkState, BlockTags.REPLACEABLE) || checkState.isEmpty())) {
                level.setBlockAndUpdate(isNotInBlock ? downPos : pos, placedFire);
                itemEntity.kill();
                cir.setReturnValue(true);
            } else {
                // Lava particles
                RandomSource rand = level.getRandom();
                // About one update in ten spawns a lava particle, with each velocity component in
                // [-0.5, 0.5).
                if (rand.nextDouble() <= 0.10) {
                    level.addParticle(ParticleTypes.LAVA, itemEntity.getX(), itemEntity.getY(), itemEntity.getZ(), -0.5 + rand.nextDouble(), -0.5 + rand.nextDouble(), -0.5 + rand.nextDouble());
                }
            }
        }
    }

    @Unique
    private BlockState getFire(Level level, BlockPos pos) {
        BlockPos belowPos = pos.below();
        BlockState belowState = level.getBlockState(belowPos);
        FireBlock fireBlock = (FireBlock) Blocks.FIRE;
        // Plain fire needs the block under the target to be flammable on its top face and sturdy
        // there.
        boolean canCatchFire = fireBlock.canCatchFire(level, belowPos, Direction.UP) && belowState.isFaceSturdy(level, belowPos, Direction.UP);
        if (!canCatchFire) {
            BlockState defaultState = fireBlock.defaultBlockState();
            @SuppressWarnings("unchecked")
            Map<Direction, BooleanProperty> directionProperties = (Map<Direction, BooleanProperty>) Reflect.get(fireBlock, "PROPERTY_BY_DIRECTION");
            for(Direction direction : Direction.values()) {
                BooleanProperty dir = directionProperties.get(direction);
                if (dir != null) {
                    // Each side property is set by whether the neighbour on that side can catch
                    // fire through its face pointing back at pos. Directions with no entry in the
                    // map keep their default value.
                    defaultState = defaultState.setValue(dir, fireBlock.canCatchFire(level, pos.relative(direction), direction.getOpposite()));
                }
            }
            return defaultState;
        } else if (canCatchFire){
            return fireBlock.defaultBlockState();
        } else {
            return null;
        }
    }
}
