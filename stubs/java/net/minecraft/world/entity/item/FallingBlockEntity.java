// Stand-in for Minecraft FallingBlockEntity: a block that falls and is placed again where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    public FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        setPos(x, y, z);
        setDeltaMovement(0.0, 0.0, 0.0);
        setOldPosAndRot();
    }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        time++;
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide()) {
            BlockPos pos = blockPosition();
            if (onGround()) {
                setDeltaMovement(getDeltaMovement().multiply(0.7, -0.5, 0.7));
                BlockState current = level().getBlockState(pos);
                discard();
                if (current.canBeReplaced() && blockState.canSurvive(level(), pos)) {
                    // This stub only sets the block state, while Minecraft also runs the block's
                    // landing hook and copies any saved block-entity data into the placed block.
                    level().setBlock(pos, blockState, Block.UPDATE_ALL);
                } else {
                    dropAsItem();
                }
            } else if (time > 600 || (time > 100 && (pos.getY() <= level().getMinBuildHeight() || pos.getY() > level().getMaxBuildHeight()))) {
                discard();
                dropAsItem();
            }
        }
        setDeltaMovement(getDeltaMovement().scale(0.98));
    }

    private void dropAsItem() {
        // This stub ignores the doEntityDrops game rule, which Minecraft checks before dropping
        // the block as an item.
        if (dropItem && !blockState.getBlock().asItem().getDefaultInstance().isEmpty()) {
            level().addFreshEntity(new ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(blockState.getBlock())));
        }
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(blockState));
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = NbtUtils.readBlockState(tag.getCompound("BlockState"));
        time = tag.getInt("Time");
        if (tag.contains("DropItem")) {
            dropItem = tag.getBoolean("DropItem");
        }
    }
}
