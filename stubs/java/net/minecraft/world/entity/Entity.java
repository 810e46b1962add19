// Stand-in for Minecraft Entity: position, motion, block collisions, fire, air, fluids, NBT and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private float yRot;
    private float xRot;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    private boolean noGravity;
    private boolean sharedFlagOnFire;
    private int remainingFireTicks;
    private int airSupply = 300;
    protected boolean wasTouchingWater;
    protected boolean wasInLava;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Component getName() {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        // The game gives a custom name or a translatable type description here; this stub gives a
        // plain literal of the registry path, or the class name when the type is unregistered.
        return Component.literal(key == null ? getClass().getSimpleName() : key.getPath());
    }

    // Position and size

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public void setPos(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
        bb = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(Vec3 pos) {
        setPos(pos);
        setOldPosAndRot();
    }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public Pose getPose() {
        // Always standing here; the game reads the pose from synched data.
        return Pose.STANDING;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        bb = dimensions.makeBoundingBox(getX(), getY(), getZ());
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    // Motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        return movement;
    }

    protected float getBlockSpeedFactor() {
        // Fixed at 1 here; the game derives it from the block underfoot, so soul sand or honey
        // slow nothing in this stub.
        return 1.0F;
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    /**
     * Unlike the game's move, this has no noPhysics bypass, stuck-speed slowdown, fall damage or
     * fall-distance tracking, step sounds or game events.
     */
    public void move(MoverType type, Vec3 movement) {
        movement = maybeBackOffFromEdge(movement, type);
        Vec3 allowed = collide(movement);
        if (allowed.lengthSqr() > 1.0E-7) {
            setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        }
        boolean blockedX = Math.abs(movement.x - allowed.x) > 1.0E-5;
        boolean blockedZ = Math.abs(movement.z - allowed.z) > 1.0E-5;
        horizontalCollision = blockedX || blockedZ;
        verticalCollision = movement.y != allowed.y;
        verticalCollisionBelow = verticalCollision && movement.y < 0.0;
        onGround = verticalCollisionBelow;
        Vec3 motion = getDeltaMovement();
        if (horizontalCollision) {
            motion = new Vec3(blockedX ? 0.0 : motion.x, motion.y, blockedZ ? 0.0 : motion.z);
        }
        if (verticalCollision) {
            motion = new Vec3(motion.x, 0.0, motion.z);
        }
        setDeltaMovement(motion);
        if (onGround) {
            stepOnBlockBelow();
        }
        tryCheckInsideBlocks();
        float speed = getBlockSpeedFactor();
        setDeltaMovement(getDeltaMovement().multiply(speed, 1.0, speed));
    }

    /**
     * Only block collision shapes count here; the game's collide also includes the world border
     * and entities that can be collided with.
     */
    private Vec3 collide(Vec3 movement) {
        if (movement.lengthSqr() == 0.0) {
            return movement;
        }
        AABB box = getBoundingBox();
        float step = maxUpStep();
        List<AABB> obstacles = collectBlockBoxes(box.expandTowards(movement).expandTowards(0.0, step, 0.0).inflate(1.0E-7));
        Vec3 result = collideWithBoxes(movement, box, obstacles);
        boolean blockedHorizontally = movement.x != result.x || movement.z != result.z;
        boolean falling = onGround || (movement.y != result.y && movement.y < 0.0);
        if (step > 0.0F && falling && blockedHorizontally) {
            double up = clipAxis(1, box, obstacles, step);
            AABB raised = box.move(0.0, up, 0.0);
            Vec3 horizontal = collideWithBoxes(new Vec3(movement.x, 0.0, movement.z), raised, obstacles);
            AABB moved = raised.move(horizontal.x, 0.0, horizontal.z);
            double down = clipAxis(1, moved, obstacles, -up + Math.min(0.0, movement.y));
            Vec3 stepped = new Vec3(horizontal.x, up + down, horizontal.z);
            if (stepped.horizontalDistanceSqr() > result.horizontalDistanceSqr() + 1.0E-7) {
                return stepped;
            }
        }
        return result;
    }

    private List<AABB> collectBlockBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        int x0 = Mth.floor(area.minX) - 1;
        int y0 = Mth.floor(area.minY) - 1;
        int z0 = Mth.floor(area.minZ) - 1;
        int x1 = Mth.floor(area.maxX);
        int y1 = Mth.floor(area.maxY);
        int z1 = Mth.floor(area.maxZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = state.getCollisionShape(level, pos);
                    if (shape.isEmpty()) {
                        continue;
                    }
                    for (AABB part : shape.toAabbs()) {
                        AABB placed = part.move(x, y, z);
                        if (placed.intersects(area)) {
                            boxes.add(placed);
                        }
                    }
                }
            }
        }
        return boxes;
    }

    private static Vec3 collideWithBoxes(Vec3 movement, AABB box, List<AABB> obstacles) {
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        if (dy != 0.0) {
            dy = clipAxis(1, box, obstacles, dy);
            box = box.move(0.0, dy, 0.0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = clipAxis(2, box, obstacles, dz);
            box = box.move(0.0, 0.0, dz);
        }
        if (dx != 0.0) {
            dx = clipAxis(0, box, obstacles, dx);
            box = box.move(dx, 0.0, 0.0);
        }
        if (!zFirst && dz != 0.0) {
            dz = clipAxis(2, box, obstacles, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    /** How far box may move along axis (0 x, 1 y, 2 z) by offset before it meets one of the obstacles. */
    public static double clipAxis(int axis, AABB box, List<AABB> obstacles, double offset) {
        final double eps = 1.0E-7;
        for (AABB o : obstacles) {
            if (Math.abs(offset) < eps) {
                return 0.0;
            }
            boolean overlapX = o.maxX > box.minX + eps && o.minX < box.maxX - eps;
            boolean overlapY = o.maxY > box.minY + eps && o.minY < box.maxY - eps;
            boolean overlapZ = o.maxZ > box.minZ + eps && o.minZ < box.maxZ - eps;
            double boxMin;
            double boxMax;
            double oMin;
            double oMax;
            if (axis == 0) {
                if (!overlapY || !overlapZ) continue;
                boxMin = box.minX; boxMax = box.maxX; oMin = o.minX; oMax = o.maxX;
            } else if (axis == 1) {
                if (!overlapX || !overlapZ) continue;
                boxMin = box.minY; boxMax = box.maxY; oMin = o.minY; oMax = o.maxY;
            } else {
                if (!overlapX || !overlapY) continue;
                boxMin = box.minZ; boxMax = box.maxZ; oMin = o.minZ; oMax = o.maxZ;
            }
            if (offset > 0.0 && oMin >= boxMax - eps) {
                offset = Math.min(offset, oMin - boxMax);
            } else if (offset < 0.0 && oMax <= boxMin + eps) {
                offset = Math.max(offset, oMax - boxMin);
            }
        }
        return offset;
    }

    /** What the game's move does on the ground: the block 0.2 under the feet is stepped on. */
    protected void stepOnBlockBelow() {
        BlockPos on = BlockPos.containing(getX(), getY() - 0.2, getZ());
        BlockState state = level.getBlockState(on);
        state.getBlock().stepOn(level, on, state, this);
    }

    protected void tryCheckInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    pos.set(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir()) {
                        state.entityInside(level, pos.immutable(), this);
                    }
                    if (isRemoved()) {
                        return;
                    }
                }
            }
        }
    }

    public boolean isColliding(BlockPos pos, BlockState state) {
        VoxelShape shape = state.getCollisionShape(level, pos);
        for (AABB part : shape.toAabbs()) {
            if (part.move(pos.getX(), pos.getY(), pos.getZ()).intersects(getBoundingBox())) {
                return true;
            }
        }
        return false;
    }

    // Pushing and picking

    public boolean isPushable() {
        return false;
    }

    public void push(Entity other) {
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01) {
            double dist = Math.sqrt(max);
            dx = dx / dist * Math.min(1.0, 1.0 / dist) * 0.05;
            dz = dz / dist * Math.min(1.0, 1.0 / dist) * 0.05;
            // This entity is pushed even when it is not pushable, and passengers of the same
            // vehicle are not skipped; the game checks that each side is pushable and not a
            // vehicle.
            push(-dx, 0.0, -dz);
            if (other.isPushable()) {
                other.push(dx, 0.0, dz);
            }
        }
    }

    public void push(Vec3 vector) {
        push(vector.x, vector.y, vector.z);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(getDeltaMovement().add(x, y, z));
    }

    public boolean canCollideWith(Entity other) {
        // Always false here; the game allows collision when the other entity can be collided with
        // and is not a passenger of the same vehicle.
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    // Ticking

    public void tick() {
        baseTick();
    }

    /**
     * The game's baseTick also handles portals, fall distance, powder snow freezing and setting
     * the shared on-fire flag, none of which happen here.
     */
    public void baseTick() {
        updateInWaterStateAndDoFluidPushing();
        wasInLava = isTouchingFluid(FluidTags.LAVA);
        if (!level.isClientSide()) {
            if (remainingFireTicks > 0) {
                if (fireImmune()) {
                    setRemainingFireTicks(Math.max(0, remainingFireTicks - 4));
                } else {
                    if (remainingFireTicks % 20 == 0 && !wasInLava) {
                        hurt(DamageSource.onFire(), 1.0F);
                    }
                    setRemainingFireTicks(remainingFireTicks - 1);
                }
            }
            if (wasInLava) {
                lavaHurt();
            }
            if (wasTouchingWater) {
                clearFire();
            }
        }
        if (getY() < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    protected void lavaHurt() {
        if (!fireImmune()) {
            igniteForSeconds(15.0F);
            hurt(DamageSource.lava(), 4.0F);
        }
    }

    // Fluids

    protected boolean updateInWaterStateAndDoFluidPushing() {
        // Only detects water; the game also pushes the entity along flowing water and resets its
        // fall distance here.
        wasTouchingWater = isTouchingFluid(FluidTags.WATER);
        return wasTouchingWater;
    }

    private boolean isTouchingFluid(TagKey<Fluid> tag) {
        AABB box = getBoundingBox().deflate(0.001);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    pos.set(x, y, z);
                    FluidState fluid = level.getFluidState(pos);
                    if (!fluid.isEmpty() && fluid.is(tag) && y + fluid.getHeight(level, pos) >= box.minY) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public boolean isInLava() {
        return wasInLava;
    }

    public boolean isUnderWater() {
        double eyeY = getEyeY() - 0.11111111;
        BlockPos pos = BlockPos.containing(getX(), eyeY, getZ());
        FluidState fluid = level.getFluidState(pos);
        return !fluid.isEmpty() && fluid.is(FluidTags.WATER) && eyeY < pos.getY() + fluid.getHeight(level, pos);
    }

    // Fire and air

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isOnFire() {
        // The game honours the shared flag only on the client; here it counts on both sides.
        return !fireImmune() && (remainingFireTicks > 0 || sharedFlagOnFire);
    }

    public void setSharedFlagOnFire(boolean onFire) {
        this.sharedFlagOnFire = onFire;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void igniteForSeconds(float seconds) {
        int ticks = Mth.floor(seconds * 20.0F);
        if (remainingFireTicks < ticks) {
            setRemainingFireTicks(ticks);
        }
    }

    public void clearFire() {
        setRemainingFireTicks(0);
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int air) {
        this.airSupply = air;
    }

    // Damage and removal

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        // Only the reason is stored; the game's setRemoved also notifies the level callback and
        // dismounts the entity.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    // Saving

    public boolean shouldBeSaved() {
        return removalReason == null || removalReason == RemovalReason.UNLOADED_TO_CHUNK;
    }

    public CompoundTag saveWithId(CompoundTag tag) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (key != null) {
            tag.putString("id", key.toString());
        }
        return saveWithoutId(tag);
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Saves only a subset of the game's fields; fall distance, custom name, tags, passengers
        // and similar flags are not written.
        tag.put("Pos", doubleList(getX(), getY(), getZ()));
        Vec3 motion = getDeltaMovement();
        tag.put("Motion", doubleList(motion.x, motion.y, motion.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        tag.putUUID("UUID", uuid);
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Motion and position are taken as stored; the game zeroes motion components above 10 in
        // magnitude, clamps position and rejects non-finite values.
        if (motion.size() == 3) {
            setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        if (pos.size() == 3) {
            setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        if (rotation.size() == 2) {
            yRot = rotation.getFloat(0);
            xRot = rotation.getFloat(1);
        }
        setOldPosAndRot();
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) {
            airSupply = tag.getShort("Air");
        }
        onGround = tag.getBoolean("OnGround");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        readAdditionalSaveData(tag);
    }

    private static ListTag doubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " #" + id + " at " + getX() + ", " + getY() + ", " + getZ() + "]";
    }

    /**
     * The game also has SOUNDS and EVENTS between these two.
     */
    public enum MovementEmission {
        NONE,
        ALL
    }

    /**
     * The game also has UNLOADED_WITH_PLAYER and gives each reason shouldSave and shouldDestroy
     * methods.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }
}
