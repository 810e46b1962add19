// Stand-in for Minecraft ItemEntity: a dropped item stack that falls, ages, burns and despawns.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setOldPosAndRot();
        setYRot(random.nextFloat() * 360.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
        setItem(stack);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public int getAge() {
        return age;
    }

    @Override
    public boolean fireImmune() {
        return item.getItem().isFireResistant() || super.fireImmune();
    }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (item.getItem().onEntityItemUpdate(item, this)) {
            return;
        }
        super.tick();
        if (isInWater()) {
            Vec3 motion = getDeltaMovement();
            setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.99);
        } else if (!isNoGravity()) {
            setDeltaMovement(getDeltaMovement().add(0.0, -0.04, 0.0));
        }
        move(MoverType.SELF, getDeltaMovement());
        float friction = onGround() ? 0.6F * 0.98F : 0.98F;
        setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
        if (onGround()) {
            Vec3 motion = getDeltaMovement();
            if (motion.y < 0.0) {
                setDeltaMovement(motion.multiply(1.0, -0.5, 1.0));
            }
        }
        // This stub has no pickup delay and never merges with nearby stacks of the same item,
        // unlike Minecraft's dropped items.
        age++;
        // This stub fixes the despawn age at 6000 ticks, while NeoForge takes it from the stack's
        // own lifespan and posts an expire event that can extend it.
        if (!level().isClientSide() && age >= LIFETIME) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved()) {
            return false;
        }
        if (source.isFire() && fireImmune()) {
            return false;
        }
        health = (int) (health - amount);
        if (health <= 0) {
            discard();
        }
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Health", (short) health);
        tag.putShort("Age", (short) age);
        if (!item.isEmpty()) {
            tag.put("Item", item.save(null));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getShort("Health");
        age = tag.getShort("Age");
        item = tag.contains("Item") ? ItemStack.parseOptional(null, tag.getCompound("Item")) : ItemStack.EMPTY;
        if (item.isEmpty()) {
            discard();
        }
    }
}
