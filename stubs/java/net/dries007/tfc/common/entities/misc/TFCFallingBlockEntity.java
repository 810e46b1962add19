// Stand-in for TFC TFCFallingBlockEntity: a falling block that lands by TFC's fall-through rules, breaking what it falls into and hurting entities below.
package net.dries007.tfc.common.entities.misc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.entities.TFCEntities;
import net.dries007.tfc.util.Helpers;

public class TFCFallingBlockEntity extends FallingBlockEntity {
    /** True when a block falling in the given direction could pass through the state at pos. */
    public static boolean canFallThrough(BlockGetter level, BlockPos pos, BlockState state, Direction direction, BlockState fallingState) {
        if (state.isAir() || state.liquid() || state.canBeReplaced() || Helpers.isBlock(state, TFCTags.Blocks.SINGLE_BLOCK_REPLACEABLE)) {
            return true;
        }
        return !state.is(fallingState.getBlock()) && state.getCollisionShape(level, pos).isEmpty();
    }

    public static boolean canFallThrough(BlockGetter level, BlockPos pos, Direction direction, BlockState fallingState) {
        return canFallThrough(level, pos, level.getBlockState(pos), direction, fallingState);
    }

    private float fallDamagePerBlock;
    private int fallDamageMax;
    private double startY;

    public TFCFallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public TFCFallingBlockEntity(Level level, double x, double y, double z, BlockState state, float fallDamagePerBlock, int fallDamageMax) {
        this(TFCEntities.FALLING_BLOCK.get(), level);
        setBlockState(state);
        setPos(x, y, z);
        setDeltaMovement(0, 0, 0);
        setOldPosAndRot();
        this.fallDamagePerBlock = fallDamagePerBlock;
        this.fallDamageMax = fallDamageMax;
        this.startY = y;
    }

    @Override
    public void tick() {
        BlockState state = getBlockState();
        if (state.isAir()) {
            discard();
            return;
        }
        time++;
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        }
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide()) {
            BlockPos pos = blockPosition();
            if (onGround() || !canFallThrough(level(), pos.below(), Direction.DOWN, state) && getY() - pos.getY() < 0.05) {
                land(pos, state);
            } else if (time > 600 || pos.getY() < level().getMinBuildHeight()) {
                discard();
            }
        }
        setDeltaMovement(getDeltaMovement().scale(0.98));
    }

    private void land(BlockPos pos, BlockState state) {
        Level level = level();
        hurtBelow(pos);
        BlockState current = level.getBlockState(pos);
        if (canFallThrough(level, pos, current, Direction.DOWN, state)) {
            if (!current.isAir() && !current.liquid()) {
                level.destroyBlock(pos, true);
            }
            level.setBlock(pos, state, Block.UPDATE_ALL);
        } else if (dropItem) {
            level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), new ItemStack(state.getBlock())));
        }
        discard();
    }

    private void hurtBelow(BlockPos pos) {
        int blocks = (int) Math.ceil(startY - getY()) - 1;
        if (fallDamagePerBlock <= 0 || blocks <= 0) {
            return;
        }
        float damage = Math.min(blocks * fallDamagePerBlock, fallDamageMax);
        for (Entity entity : level().getEntities(this, getBoundingBox())) {
            if (entity instanceof LivingEntity) {
                entity.hurt(new DamageSource("fallingBlock", false, this), damage);
            }
        }
    }
}
