// Stand-in for Minecraft LivingEntity: health, damage, mob effects, breathing and held items.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    public int invulnerableTime;
    protected float lastHurt;
    public int deathTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public float getMaxHealth() {
        // This stub fixes max health at 20, unlike Minecraft, which reads it from the entity's
        // max-health attribute.
        return 20.0F;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public float maxUpStep() {
        return 0.6F;
    }

    @Override
    public boolean isPushable() {
        return isAlive();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public void kill() {
        hurt(DamageSource.generic(), Float.MAX_VALUE);
    }

    /**
     * This stub applies no armor, resistance, absorption or knockback and posts none of NeoForge's
     * damage events, all of which Minecraft's version does before health is lowered.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) {
            return false;
        }
        if (source.isFire() && fireImmune()) {
            return false;
        }
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            setHealth(health - (amount - lastHurt));
            lastHurt = amount;
        } else {
            setHealth(health - amount);
            lastHurt = amount;
            invulnerableTime = 20;
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * This stub only sets the flag, while Minecraft's version also drops loot and experience and
     * posts NeoForge's death event.
     */
    public void die(DamageSource source) {
        if (!dead) {
            dead = true;
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            travel();
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (!level().isClientSide()) {
            tickEffects();
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (!level().isClientSide() && isAlive()) {
            if (isUnderWater()) {
                setAirSupply(getAirSupply() - 1);
                if (getAirSupply() <= -20) {
                    setAirSupply(0);
                    hurt(DamageSource.drown(), 2.0F);
                }
            } else if (getAirSupply() < getMaxAirSupply()) {
                setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
            }
        }
    }

    /** Falls under gravity with air drag and ground friction; no walking here. */
    protected void travel() {
        Vec3 motion = isNoGravity() ? getDeltaMovement() : getDeltaMovement().add(0.0, -0.08, 0.0);
        move(MoverType.SELF, motion);
        setDeltaMovement(getDeltaMovement().multiply(onGround() ? 0.6 : 0.91, 0.98, onGround() ? 0.6 : 0.91));
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    // Effects

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }

    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = activeEffects.get(instance.getEffect().value());
        if (current == null) {
            activeEffects.put(instance.getEffect().value(), new MobEffectInstance(instance.getEffect(), instance.getDuration(), instance.getAmplifier(),
                instance.isAmbient(), instance.isVisible(), instance.showIcon()));
            return true;
        }
        return current.update(instance);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value()) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // Held items

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    // Saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // This stub saves only health, unlike Minecraft, which also saves active effects, the hurt
        // and death timers and absorption.
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
    }
}
