// Stand-in for Minecraft LightningBolt: a short-lived strike that hurts nearby entities and lights fire where it lands.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    private int life;
    private int flashes;
    private boolean visualOnly;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.life = 2;
        this.flashes = random.nextInt(3) + 1;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }

    @Override
    public void tick() {
        super.tick();
        if (life == 2) {
            Difficulty difficulty = level().getDifficulty();
            // On easy or peaceful this stub still tries to set fire at the strike's own block,
            // with zero extra attempts. Minecraft places no fire at all below normal difficulty.
            // This stub also skips the thunder sound, the lightning-rod power and the copper
            // clearing that Minecraft does on this first tick.
            spawnFire(difficulty == Difficulty.NORMAL || difficulty == Difficulty.HARD ? 4 : 0);
        }
        life--;
        if (life < 0) {
            if (flashes == 0) {
                discard();
            } else if (life < -random.nextInt(10)) {
                flashes--;
                life = 1;
                spawnFire(0);
            }
        }
        if (life >= 0 && !visualOnly && !level().isClientSide()) {
            AABB area = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 9.0, getZ() + 3.0);
            List<Entity> entities = level().getEntities(this, area);
            for (Entity entity : entities) {
                if (entity.isAlive() && hitEntities.add(entity)) {
                    entity.igniteForSeconds(8.0F);
                    entity.hurt(DamageSource.lightningBolt(), 5.0F);
                }
            }
        }
    }

    private void spawnFire(int extraAttempts) {
        if (visualOnly || level().isClientSide() || !level().getGameRules().getBoolean(GameRules.RULE_DOFIRETICK)) {
            return;
        }
        BlockPos pos = blockPosition();
        tryPlaceFire(pos);
        for (int i = 0; i < extraAttempts; i++) {
            tryPlaceFire(pos.offset(random.nextInt(3) - 1, random.nextInt(3) - 1, random.nextInt(3) - 1));
        }
    }

    private void tryPlaceFire(BlockPos pos) {
        BlockState fire = BaseFireBlock.getState(level(), pos);
        if (level().getBlockState(pos).isAir() && fire.canSurvive(level(), pos)) {
            level().setBlockAndUpdate(pos, fire);
        }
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
