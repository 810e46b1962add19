// Stand-in for Minecraft ThrowableItemProjectile: a thrown item that flies under gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Entity {
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        move(MoverType.SELF, getDeltaMovement());
        if (horizontalCollision || verticalCollision) {
            // Any block hit simply discards it and entities are never hit, while Minecraft hands
            // the hit to the subclass's own hit handling.
            discard();
            return;
        }
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, isNoGravity() ? 0.0 : -0.03, 0.0));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
