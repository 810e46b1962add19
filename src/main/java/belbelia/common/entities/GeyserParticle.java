/*
 * Falling blob of water or lava launched by Geyser that turns into fluid blocks where it lands. On
 * the server each tick applies gravity and drag, moves, and sends a GeyserOptions particle at a
 * jittered point to every player within 512 blocks. On touching ground it runs handleGroundImpact,
 * which consults isShallowEnough and then placeFluidLayer, and removes itself. On either side it
 * is also removed once age passes 300 or its speed drops to 0.01 or below. Size (the number of
 * fluid levels to place), lava flag, origin and a random spin are synced and saved.
 */
package belbelia.common.entities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import belbelia.client.particles.GeyserOptions;
import belbelia.util.TFCVHelpers;

public class GeyserParticle extends Entity {
    public static final EntityDataAccessor<Boolean> IS_LAVA = SynchedEntityData.defineId(GeyserParticle.class, EntityDataSerializers.BOOLEAN);
    /**
     * Float, but read as a whole number of fluid levels; the constructors clamp it to 1..8.
     */
    public static final EntityDataAccessor<Float> SIZE = SynchedEntityData.defineId(GeyserParticle.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<BlockPos> ORIGIN = SynchedEntityData.defineId(GeyserParticle.class, EntityDataSerializers.BLOCK_POS);
    public static final EntityDataAccessor<Quaternionf> SPIN_QUATERNION = SynchedEntityData.defineId(GeyserParticle.class, EntityDataSerializers.QUATERNION);
    public static final EntityDataAccessor<Float> SPIN_SPEED = SynchedEntityData.defineId(GeyserParticle.class, EntityDataSerializers.FLOAT);

    /**
     * Ticks lived; not saved, so it restarts at 0 after loading.
     */
    public int age = 0;

    public GeyserParticle(EntityType<? extends Entity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * The origin is the floored spawn point; isShallowEnough measures distance from it.
     */
    public GeyserParticle(Level level, double x, double y, double z, boolean isLava, int size) {
        this(TFCVEntities.GEYSER_PARTICLE.get(), level);

        this.setPos(x, y, z);
        this.setLava(isLava);
        this.setSize(Mth.clamp(size, 1, 8));

        int originX = Mth.floor(x);
        int originY = Mth.floor(y);
        int originZ = Mth.floor(z);

        this.setOrigin(new BlockPos(originX, originY, originZ));

        // Sets the previous-tick position to the spawn point so the first frame is not
        // interpolated from elsewhere.
        this.xo = x;
        this.yo = y;
        this.zo = z;

        // Spin uses its own fresh random source: a normalized axis from a random point in the
        // [-1,1] cube, an angle of 0–360 degrees and a speed of 0.1–10.1.
        RandomSource rand = RandomSource.create();
        float baseAngle = rand.nextFloat() * 360.0f;

        float ax = rand.nextFloat() * 2 - 1;
        float ay = rand.nextFloat() * 2 - 1;
        float az = rand.nextFloat() * 2 - 1;

        Vector3f axis = new Vector3f(ax, ay, az).normalize();

        Quaternionf spinQuaternion = new Quaternionf().rotationAxis((float) Math.toRadians(baseAngle), axis.x(), axis.y(), axis.z());

        this.setSpinQuaternion(spinQuaternion);
        this.setSpinSpeed(0.1f + rand.nextFloat() * 10.0f);

        this.setSize(Mth.clamp(size, 1, 8));
    }

    public GeyserParticle(Level level, double x, double y, double z, boolean isLava) {
        this(level, x, y, z, isLava, 1);
    }

    @Override
    public void tick() {
        if (!this.isAlive()) return;

        if (this.level() instanceof ServerLevel level) {
            // Gravity of 0.04 is added before drag of 0.99 horizontally and 0.98 vertically; a
            // vertical speed of 0.5 becomes (0.5 − 0.04) × 0.98 = 0.4508.
            Vec3 motion = this.getDeltaMovement().add(0.0, -0.04, 0.0).multiply(0.99, 0.98, 0.99);
            this.setDeltaMovement(motion);

            this.move(MoverType.SELF, this.getDeltaMovement());

            double x = this.position().x() + this.random.nextGaussian() * 0.4;
            double y = this.position().y();
            double z = this.position().z() + this.random.nextGaussian() * 0.4;
            // Client particle scale is (size/8)² × 2: size 4 gives 0.5, size 8 gives 2.0. Each
            // player's copy adds its own 0–1 random extra, while the jittered point is shared.
            final float size = (float) Math.pow(this.getEntityData().get(SIZE) / 8, 2) * 2;

            for (ServerPlayer player : level.getPlayers(p -> Math.sqrt(p.distanceToSqr(this)) < 512)) {
                TFCVHelpers.sendParticles(level, player, new GeyserOptions(x, y, z, size + this.random.nextDouble(), this.isLava()), x, y, z);
            }

            // Lands when the block below counts as ground while not yet on ground, or when the
            // move hit something below; fluid placement is then tried once and the entity removed.
            if ((!this.onGround() && this.checkGroundCollision(this.getDeltaMovement())) || this.verticalCollisionBelow) {
                this.setOnGround(true);
                this.handleGroundImpact();

                this.discard();
                this.kill();
            }
        }

        // Tests total speed, so a particle with little horizontal speed that nearly stops at the
        // top of its arc (vertical 0.03 becomes −0.0098) is removed there without any impact.
        if (this.age > 300 || this.getDeltaMovement().length() <= 0.01) {
            this.discard();
            this.kill();
        }

        this.age++;
    }

    /**
     * Only counts while falling or still. Any non-air block under the entity's block counts as
     * ground, fluid blocks included since their state is not air.
     */
    public boolean checkGroundCollision(Vec3 motion) {
        if (motion.y() > 0.0) return false;

        BlockPos below = this.blockPosition().below();

        BlockState state = this.level().getBlockState(below);
        FluidState fluid = state.getFluidState();

        if (!state.isAir()) return true;
        if (!fluid.isEmpty() && (fluid.isSource() || fluid.getAmount() >= 8)) return true;

        return false;
    }

    public void handleGroundImpact() {
        // A rejected spot places nothing; tick still removes the entity.
        BlockPos impactPos = this.blockPosition();

        if (!this.isShallowEnough(impactPos)) return;

        Level level = this.level();

        int x = impactPos.getX();
        int z = impactPos.getZ();

        // WORLD_SURFACE gives the Y above the column's highest non-air block, so surfaceY − 1 is
        // that block.
        int surfaceY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);

        BlockPos surfacePos = new BlockPos(x, surfaceY - 1, z);
        BlockState surfaceState = level.getBlockState(surfacePos);
        FluidState surfaceFluid = surfaceState.getFluidState();

        // If the column's top block (just below WORLD_SURFACE) holds fluid, the layer starts one
        // block above it; otherwise it goes at the impact block.
        if (!surfaceFluid.isEmpty()) {
            this.placeFluidLayer(surfacePos.above());
        } else {
            this.placeFluidLayer(impactPos);
        }
    }

    /**
     * With flowing_fluids loaded, every spot is accepted. Otherwise a spot passes when it is more
     * than 6 blocks from the origin and WORLD_SURFACE is at most 2 above
     * MOTION_BLOCKING_NO_LEAVES.
     */
    public boolean isShallowEnough(BlockPos pos) {
        if (ModList.get().isLoaded("flowing_fluids")) return true;

        // No fluid is placed close to the geyser's origin
        if (Math.sqrt(this.getOrigin().distToCenterSqr(pos.getX(), pos.getY(), pos.getZ())) <= 6.0) return false;

        Level level = this.level();

        // E.g. heights 70 and 67 differ by 3 and reject the spot; a difference of 2 or less
        // passes.
        int fluidHeight = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
        int terrainHeight = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());

        return fluidHeight - terrainHeight <= 2;
    }

    /**
     * Deposits `size` levels starting at pos, for at most 32 steps. It stops at an unloaded
     * position or at a block whose fluid is not the target, still or flowing. A solid block has
     * the empty fluid type, so it also stops the loop. Air takes everything left, capped at 8, in one block.
     */
    public void placeFluidLayer(BlockPos pos) {
        // Truncates the float size; anything below 1 skips the loop and places nothing.
        int remaining = (int) this.getSize();
        FlowingFluid targetFluid = this.isLava() ? Fluids.LAVA : Fluids.WATER;
        BlockPos currentPos = pos;
        int climbLimit = 32;

        while (remaining > 0 && climbLimit-- > 0) {
            if (!this.level().isLoaded(currentPos)) return;

            BlockState state = this.level().getBlockState(currentPos);
            FluidState fluid = state.getFluidState();

            if (state.isAir()) {
                // Keeps the level within 1..8 even when more remains than one block holds.
                int amount = Mth.clamp(remaining, 1, 8);

                this.level().setBlockAndUpdate(currentPos, targetFluid.getFlowing(amount, false).createLegacyBlock());
                return;
            }

            // Reached for non-air blocks: anything not holding the same fluid, solids and the
            // other fluid included, ends placement.
            if (!fluid.getType().isSame(targetFluid)) return;

            int current = fluid.getAmount();

            // A full block does not consume levels. With air above, the rest goes into that block
            // and placement ends. With the same fluid above, the climb continues.
            if (current >= 8) {
                BlockPos above = currentPos.above();
                BlockState aboveState = this.level().getBlockState(above);
                FluidState aboveFluid = aboveState.getFluidState();

                if (aboveState.isAir()) {
                    // remaining goes in unclamped; it is at most 8 when size came through a
                    // constructor.
                    this.level().setBlockAndUpdate(above, targetFluid.getFlowing(remaining, false).createLegacyBlock());
                    return;
                }

                if (aboveFluid.getType().isSame(targetFluid)) {
                    currentPos = above;
                    continue;
                }

                return;
            }

            // Tops the block up: level 6 with 5 remaining adds 2, making 8 with 3 left, and the
            // loop moves up, where air would take those 3. A result below 8 means everything fit,
            // so placement ends.
            int space = 8 - current;
            int added = Math.min(space, remaining);
            int newAmount = current + added;

            this.level().setBlockAndUpdate(currentPos, targetFluid.getFlowing(newAmount, false).createLegacyBlock());

            remaining -= added;

            if (newAmount < 8) return;

            currentPos = currentPos.above();
        }
    }

    public void setLava(boolean isLava) {
        this.entityData.set(IS_LAVA, isLava);
    }

    public boolean isLava() {
        return this.entityData.get(IS_LAVA);
    }

    public void setSize(float size) {
        this.entityData.set(SIZE, size);
    }

    public float getSize() {
        return this.entityData.get(SIZE);
    }

    public void setOrigin(BlockPos pos) {
        this.entityData.set(ORIGIN, pos);
    }

    public BlockPos getOrigin() {
        return this.entityData.get(ORIGIN);
    }

    public void setSpinQuaternion(Quaternionf quaternion) {
        this.entityData.set(SPIN_QUATERNION, quaternion);
    }

    public Quaternionf getSpinQuaternion() {
        return this.entityData.get(SPIN_QUATERNION);
    }

    public void setSpinSpeed(float speed) {
        this.entityData.set(SPIN_SPEED, speed);
    }

    public float getSpinSpeed() {
        return this.entityData.get(SPIN_SPEED);
    }

    @Override
    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(IS_LAVA, false);
        builder.define(SIZE, 0.1f);
        builder.define(ORIGIN, BlockPos.ZERO);
        builder.define(SPIN_QUATERNION, new Quaternionf());
        builder.define(SPIN_SPEED, 1f);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("isLava", this.isLava());
        tag.putFloat("size", this.getSize());

        BlockPos origin = this.getOrigin();
        tag.putInt("originX", origin.getX());
        tag.putInt("originY", origin.getY());
        tag.putInt("originZ", origin.getZ());

        Quaternionf quaternion = this.getSpinQuaternion();
        tag.putFloat("quaternionX", quaternion.x());
        tag.putFloat("quaternionY", quaternion.y());
        tag.putFloat("quaternionZ", quaternion.z());
        tag.putFloat("quaternionW", quaternion.w());

        tag.putFloat("spinSpeed", this.getSpinSpeed());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.setLava(tag.getBoolean("isLava"));
        this.setSize(tag.getFloat("size"));
        this.setOrigin(new BlockPos(tag.getInt("originX"), tag.getInt("originY"), tag.getInt("originZ")));
        this.setSpinQuaternion(new Quaternionf(tag.getFloat("quaternionX"), tag.getFloat("quaternionY"), tag.getFloat("quaternionZ"), tag.getFloat("quaternionW")));
        this.setSpinSpeed(tag.getFloat("spinSpeed"));
    }

    /**
     * Pushing, entity collision and picking are all disabled, so other entities and players cannot
     * shove, block or target it.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public void push(Entity entity) { }

    @Override
    public void push(Vec3 vector) { }

    @Override
    public void push(double x, double y, double z) { }

    @Override
    public boolean canCollideWith(Entity entity) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
