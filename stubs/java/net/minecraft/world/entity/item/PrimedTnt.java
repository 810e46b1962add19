// Stand-in for Minecraft PrimedTnt: lit TNT that falls, counts its fuse down and explodes.
package net.minecraft.world.entity.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    public static final int DEFAULT_FUSE = 80;

    /**
     * This stub keeps the fuse in a plain field, unlike Minecraft, which keeps it in synched
     * entity data so clients see the countdown.
     */
    private int fuse = DEFAULT_FUSE;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z) {
        this(EntityType.TNT, level);
        setPos(x, y, z);
        double angle = random.nextDouble() * Math.PI * 2.0;
        setDeltaMovement(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
        setFuse(DEFAULT_FUSE);
        setOldPosAndRot();
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public int getFuse() {
        return fuse;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public void tick() {
        if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (onGround()) {
            setDeltaMovement(getDeltaMovement().multiply(0.7, -0.5, 0.7));
        }
        int remaining = getFuse() - 1;
        setFuse(remaining);
        if (remaining <= 0) {
            discard();
            if (!level().isClientSide()) {
                explode();
            }
        } else {
            updateInWaterStateAndDoFluidPushing();
            if (level().isClientSide()) {
                level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 0.5, getZ(), 0.0, 0.0, 0.0);
            }
        }
    }

    private void explode() {
        level().explode(this, null, null, getX(), getY() + getBbHeight() / 16.0, getZ(), 4.0F, false, Level.ExplosionInteraction.TNT,
            ParticleTypes.SMOKE, ParticleTypes.LARGE_SMOKE, SoundEvents.GENERIC_EXPLODE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("fuse", (short) getFuse());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setFuse(tag.getShort("fuse"));
    }
}
