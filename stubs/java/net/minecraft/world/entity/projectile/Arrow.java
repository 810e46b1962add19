// Stand-in for Minecraft Arrow: a projectile that flies under gravity and sticks where it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;

public class Arrow extends Entity {
    private boolean inGround;
    private int life;

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (inGround) {
            if (++life >= 1200) {
                discard();
            }
            return;
        }
        move(MoverType.SELF, getDeltaMovement());
        // Only block collisions stop the arrow here: it passes through entities without hurting
        // them, unlike Minecraft's arrow.
        if (horizontalCollision || verticalCollision) {
            inGround = true;
            setDeltaMovement(0.0, 0.0, 0.0);
            return;
        }
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, isNoGravity() ? 0.0 : -0.05, 0.0));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("inGround", inGround);
        tag.putShort("life", (short) life);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inGround = tag.getBoolean("inGround");
        life = tag.getShort("life");
    }
}
