/*
 * Drives a ground-hugging flow entity on the server that slides downhill, grows in radius, and
 * leaves a trail of PyroclasticFlowSegment entities behind it. Each server tick runs a fixed order
 * of steps: lifetime and slope physics, movement with a hop or a ground snap, a stuck check,
 * radius growth, segment spawning, a low-speed check, then damage, ash and fire placement. The
 * flow ends by spawning a head segment at its position and discarding itself when its lifetime
 * runs out, when it stays in one column for too long, or when its speed falls below 0.03. On the
 * client it only refreshes its dimensions; the radius reaches clients through synched entity data,
 * and the rest of its state is kept in NBT.
 */
package belbelia.common.entities;

import java.awt.Color;
import java.util.List;
import java.util.UUID;

import net.dries007.tfc.util.tracker.WorldTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import belbelia.client.particles.PyroclasticFlowOptions;
import belbelia.common.blocks.PileBlock;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;
import belbelia.util.WorldTrackerExt;

public class PyroclasticFlow extends Entity
{
    public static final Color COLOR = new Color(1f, 1f, 1f, 1f);
    /**
     * Synched radius. It starts at 0.5 and tick caps it at 50; particle spread, ash and fire
     * placement, and segment size all scale from it.
     */
    public static final EntityDataAccessor<Float> RADIUS =
        SynchedEntityData.defineId(PyroclasticFlow.class, EntityDataSerializers.FLOAT);
    /**
     * Horizontal velocity kept apart from delta movement, which tick overwrites every tick before
     * calling move.
     */
    public double vx, vz;
    public double drag = 0.03;
    public double gravityAccel = 0.08;
    public float radiusGrowth = 0.3f;
    /**
     * Id of the newest trail segment, looked up in the server level each time it is needed.
     */
    public @Nullable UUID headSegmentId;
    /**
     * Column last seen by updateStuckState; that method always stores Y as 0, so only X and Z are
     * compared.
     */
    public BlockPos lastBlockPos = null;
    public int ticksSinceMoved = 0;
    public static final int MAX_STUCK_TICKS = 100;
    public int lifetime = 0;
    public final int maxLifetime;

    public PyroclasticFlow(EntityType<?> type, Level level)
    {
        super(type, level);
        // Lifetime in ticks, from 20 × 30 = 600 up to 20 × 120 = 2400.
        maxLifetime =  20 * level.getRandom().nextIntBetweenInclusive(30, 120);
    }

    /**
     * Starts at speed 1.2 in a random horizontal direction, for example angle 0 gives vx = 1.2 and
     * vz = 0.
     */
    public PyroclasticFlow(Level level, Vec3 pos)
    {
        this(TFCVEntities.PYROCLASTIC_FLOW.get(), level);
        setPos(pos);
        double angle = level.random.nextDouble() * Math.PI * 2;
        vx = Math.cos(angle) * 1.2;
        vz = Math.sin(angle) * 1.2;
    }

    @Override
    public void tick()
    {
        super.tick();
        if (level().isClientSide())
        {
            refreshDimensions();
            return;
        }

        lifetime++;
        if (lifetime > maxLifetime)
        {
            convertToSegmentAndDie();
            return;
        }

        // slowFactor = 1 − fraction^8 stays near 1 for most of the life and drops sharply at the
        // end: at half life it is about 0.996, at 90% about 1 − 0.430 = 0.570, and at the end it
        // is 0.
        float lifeFrac = (float) lifetime / maxLifetime;
        float slowFactor = 1.0f - (float) Math.pow(lifeFrac, 8.0);

        Vec3 slope = computeSlopeDirection();
        if (!slope.equals(Vec3.ZERO))
        {
            double downhillSpeed = vx * slope.x() + vz * slope.z();
            // For the first 60 ticks the slope only speeds the flow up when it already moves
            // downhill (a positive dot product), so a flow launched uphill is not turned around;
            // after that it always pulls.
            if (lifetime > 60 || downhillSpeed > 0)
            {
                vx += slope.x() * gravityAccel * slowFactor;
                vz += slope.z() * gravityAccel * slowFactor;
            }
        }
        // At full slowFactor the flow keeps 97% of its speed per tick.
        vx *= (1.0 - drag * slowFactor);
        vz *= (1.0 - drag * slowFactor);

        spawnParticles();

        // The stored velocity is scaled by slowFactor a second time here; the scaled value is only
        // used for this tick's move.
        double intendedX = vx * slowFactor;
        double intendedZ = vz * slowFactor;

        setDeltaMovement(intendedX, 0.0, intendedZ);
        move(MoverType.SELF, getDeltaMovement());

        Vec3 afterMove = getDeltaMovement();

        // move() zeroes a delta-movement component on collision, so an axis counts as blocked when
        // it covered less than half its intended distance. For example, intended 0.4 and actual 0
        // means blocked. Tiny intended values below 0.001 are ignored.
        boolean blockedX = Math.abs(intendedX) > 0.001
            && Math.abs(afterMove.x()) < Math.abs(intendedX * 0.5);

        boolean blockedZ = Math.abs(intendedZ) > 0.001
            && Math.abs(afterMove.z()) < Math.abs(intendedZ * 0.5);

        boolean horizontallyBlocked = blockedX || blockedZ;

        boolean bumped = false;

        if (horizontallyBlocked)
        {
            double bump = 1.5;

            // Hops 1.5 upward over the obstacle. On that tick the ground snap below is skipped so
            // the hop is not undone; the next tick's move starts again with no vertical speed.
            setDeltaMovement(afterMove.x(), bump, afterMove.z());
            move(MoverType.SELF, getDeltaMovement());

            bumped = true;
        }

        if (!bumped)
        {
            // Eases toward 0.2 above the ground: at Y 70 over ground 64 the target is 64.2, and
            // the new Y is 70 + 0.2 × (64.2 − 70) = 68.84.
            double groundY = level().getHeight(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                blockPosition().getX(),
                blockPosition().getZ()
            );

            double targetY = groundY + 0.2;

            double newY = Mth.lerp(0.2, getY(), targetY);
            setPos(getX(), newY, getZ());
        }

        // This and the low-speed check below may discard the flow. A flow stuck too long ends
        // here; after the low-speed check the rest of tick still runs, and the two placement
        // methods check isRemoved(), damageEntities does not.
        updateStuckState();
        if (isRemoved()) return;

        // Grows by up to 0.3 per tick, so from 0.5 the cap of 50 is reached after about 165 ticks
        // at full slowFactor.
        float newRadius = getRadius() + radiusGrowth * slowFactor;
        setRadius(Math.min(newRadius, 50f));
        refreshDimensions();

        spawnSegmentIfNeeded();

        // Uses the unscaled stored velocity. The rest of this tick still runs on the discarded
        // flow.
        if (Math.sqrt(vx * vx + vz * vz) < 0.03)
        {
            convertToSegmentAndDie();
        }
        damageEntities();
        tryPlaceAshPile();
        tryPlaceFireBlocks();
    }

    public void tryPlaceAshPile()
    {
        double factor = Config.COMMON.pyroclasticFlowAshPlacementFactor.get();
        if (factor <= 0.0 || isRemoved()) return;

        if (!(level() instanceof ServerLevel level)) return;

        // Every 100 game ticks, this calls suppressChunk with 20 for each chunk in the 3×3 block
        // around the flow's chunk.
        if (level.getGameTime() % 100L == 0)
        {
            WorldTrackerExt ext = (WorldTrackerExt) WorldTracker.get(level);

            BlockPos pos = blockPosition();
            // Shifting by 4 gives the chunk coordinate; it also works for negative coordinates,
            // for example x = −1 gives chunk −1.
            int chunkX = pos.getX() >> 4;
            int chunkZ = pos.getZ() >> 4;

            for (int dx = -1; dx <= 1; dx++)
            {
                for (int dz = -1; dz <= 1; dz++)
                {
                    ext.suppressChunk(ChunkPos.asLong(chunkX + dx, chunkZ + dz), 20);
                }
            }
        }

        // Horizontal heading since the previous tick. Vec3.normalize returns zero for a near-zero
        // vector, so a flow that has not moved gives the yaw of a zero vector.
        Vec3 direction = this.position()
            .multiply(1, 0, 1)
            .subtract(new Vec3(xo, 0, zo))
            .normalize();

        double radius = getRadius();
        double directionYaw = Math.toDegrees(Math.atan2(-direction.x(), direction.z()));

        // For example, radius 10 with factor 0.1 gives 4 + 100 × 0.1 = 14 tries.
        int attempts = (int) (4 + radius * radius * factor);

        for (int i = 0; i < attempts; i++)
        {
            // The spread has a standard deviation of 0.2 × radius, so the radius cutoff (five
            // deviations) almost never rejects a sample.
            double dx = random.nextGaussian() * (radius * 0.20);
            double dz = random.nextGaussian() * (radius * 0.20);

            if (dx * dx + dz * dz > radius * radius)
                continue;

            double x = this.getX() + dx;
            double z = this.getZ() + dz;
            double y = level.getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(x), Mth.floor(z));
            Vec3 surface = new Vec3(x, y, z);

            // About 30% of the samples also try to char blocks near the ground block under that
            // sample.
            if (random.nextFloat() <= 0.3f)
            {
                TFCVHelpers.tryCharNearbyBlocks(level,
                    TFCVHelpers.blockPos(surface).below(),
                    random,
                    TFCVHelpers.FIRE_TABLE,
                    3
                );
            }

            // Each accepted sample places a pile at the surface and then fills against walls using
            // the flow's heading.
            PileBlock.placePile(level, TFCVHelpers.blockPos(x, y, z), true, false, 4, 8, 3);
            PileBlock.fillAgainstWallSmoothly(level, surface, directionYaw, 15,
                2, true, true, 2, 8, 3
            );
        }
    }

    public void tryPlaceFireBlocks()
    {
        double factor = Config.COMMON.pyroclasticFlowFirePlacementFactor.get();
        if (factor <= 0.0 || isRemoved()) return;

        if (!(level() instanceof ServerLevel level)) return;

        // Runs only every 40 game ticks.
        if (level.getGameTime() % 40 != 0) return;

        // The doubled radius widens the spread to 0.4 × getRadius; with radius 10 this gives 2 +
        // 400 × factor attempts.
        double radius = getRadius() * 2.0;

        Vec3 direction = this.position()
            .multiply(1, 0, 1)
            .subtract(new Vec3(xo, 0, zo))
            .normalize();

        int attempts = (int) (2 + radius * radius * factor);

        for (int i = 0; i < attempts; i++)
        {
            double dx = random.nextGaussian() * (radius * 0.20);
            double dz = random.nextGaussian() * (radius * 0.20);

            if (dx * dx + dz * dz > radius * radius)
                continue;

            double x = this.getX() + dx;
            double z = this.getZ() + dz;

            int ix = Mth.floor(x);
            int iz = Mth.floor(z);
            // The ground block, just below the first free cell of the column.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, ix, iz) - 1;

            BlockPos pos = new BlockPos(ix, y, iz);

            // Favour fire placement ahead of the flow's direction of travel
            double dot = direction.x * dx + direction.z * dz;
            // The bias ranges from 0.5 upward: a sample beside or behind the flow (dot ≤ 0) is
            // kept half the time, and one with dot ≥ 1 is always kept.
            double directionalBias = 0.5 + Math.max(0.0, dot) * 0.5;

            if (random.nextFloat() > directionalBias)
                continue;

            BlockPos firePos = pos.above();

            BlockState below = level.getBlockState(pos);
            BlockState above = level.getBlockState(firePos);

            // Fire only goes into an air cell resting on a solid-render block.
            if (!below.isSolidRender(level, pos)) continue;
            if (!level.getBlockState(firePos).isAir()) continue;
            if (!above.isAir()) continue;

            BlockState fire = BaseFireBlock.getState(level, firePos);
            if (fire != null)
            {
                level.setBlockAndUpdate(firePos, fire);
            }
        }
    }

    /**
     * Counts the ticks the flow stays in the same X/Z block column; the Y position is ignored.
     */
    public void updateStuckState()
    {
        BlockPos current = blockPosition();
        int cx = current.getX(), cz = current.getZ();

        // On the first call it only records the column.
        if (lastBlockPos == null)
        {
            lastBlockPos = new BlockPos(cx, 0, cz);
            return;
        }

        if (cx == lastBlockPos.getX() && cz == lastBlockPos.getZ())
        {
            ticksSinceMoved++;
        }
        else
        {
            ticksSinceMoved = 0;
            lastBlockPos = new BlockPos(cx, 0, cz);
        }

        // The flow converts on the 101st consecutive tick spent in the same column.
        if (ticksSinceMoved > MAX_STUCK_TICKS)
        {
            convertToSegmentAndDie();
        }
    }

    /**
     * Uses the entity's bounding box, which getDimensions fixes at 2×2, so the reach does not grow
     * with the radius. Each victim gets 40 fire ticks and loses 3 air (never below 0). It also
     * gets ambient blindness for 100 ticks at amplifier 2, with no particles and no icon.
     */
    public void damageEntities()
    {
        AABB box = getBoundingBox();
        List<LivingEntity> victims = level().getEntitiesOfClass(LivingEntity.class, box);
        for (LivingEntity e : victims)
        {
            e.setRemainingFireTicks(40);
            e.setAirSupply(Math.max(0, e.getAirSupply() - 3));
            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 2, true, false, false));
        }
    }

    public void spawnParticles()
    {
        Level level = this.level();
        if (!(level instanceof ServerLevel server)) return;
        double radius = getRadius();

        double minCount = radius * 0.7;
        // The count is drawn between 0.7r and 2.1r, truncated; for example radius 10 gives 7 to 21
        // particles.
        int count = random.nextIntBetweenInclusive((int) minCount, (int) (minCount * 3));

        for (int k = 0; k < count; k++)
        {
            // Size grows with the radius and is capped at 16.
            double particleSize = Math.min(0.1f + radius * (0.1f + random.nextFloat()), 16);
            double x = position().x() + random.nextGaussian() * radius * 0.5;
            double z = position().z() + random.nextGaussian() * radius * 0.5;

            // Height scatters around the surface column by a scale of r/6, capped at 3.
            double y = level.getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(x), Mth.floor(z))
                + (random.nextGaussian() + random.nextFloat()) * Math.min(radius * 0.5 / 3.0, 3.0);

            // A particle is kept only if it lies no higher than the flow and is visible from 3
            // blocks above the flow.
            boolean hasLineOfSight = !(y > position().y())
                && TFCVHelpers.hasLineOfSight(level, position().add(0, 3, 0), new Vec3(x, y + 1, z));

            if (!hasLineOfSight) continue;

            // Each particle is sent to every player within 256 blocks of the flow.
            for (ServerPlayer player : server.getPlayers(p -> Math.sqrt(p.distanceToSqr(this)) < 256))
            {
                TFCVHelpers.sendParticles(server, player,
                    new PyroclasticFlowOptions(x, y, z, false,
                        300, 0, 0, COLOR, particleSize,
                        true, 0.01, 0.4, 0.1, 1.0
                    ), x, y, z);
            }
        }
    }

    /**
     * Extends the trail: once the flow is farther from the head segment than that segment's
     * radius, a new head is linked after it, and the old head loses its head flag.
     */
    public void spawnSegmentIfNeeded()
    {
        Level level = this.level();
        PyroclasticFlowSegment head = getHeadSegment();
        if (head == null)
        {
            PyroclasticFlowSegment seg = new PyroclasticFlowSegment(level, position(), getRadius());
            seg.setHead(true);
            level.addFreshEntity(seg);
            headSegmentId = seg.getUUID();
            return;
        }
        double dist = head.position().distanceTo(this.position());
        if (dist > head.getRadius())
        {
            PyroclasticFlowSegment seg = new PyroclasticFlowSegment(level, position(), getRadius());
            seg.setPrev(head.getUUID());
            head.setNext(seg.getUUID());
            head.setHead(false);
            seg.setHead(true);
            level.addFreshEntity(seg);
            headSegmentId = seg.getUUID();
        }
    }

    /**
     * The spawned segment is flagged as head but gets no prev link.
     */
    public void convertToSegmentAndDie()
    {
        Level level = this.level();
        PyroclasticFlowSegment seg = new PyroclasticFlowSegment(level, position(), getRadius());
        seg.setHead(true);
        level.addFreshEntity(seg);
        discard();
    }

    public @Nullable PyroclasticFlowSegment getHeadSegment()
    {
        if (headSegmentId == null) return null;
        // Casts to ServerLevel, so callers must run on the server; tick returns early on the
        // client before reaching it.
        Entity entity = ((ServerLevel) level()).getEntity(headSegmentId);
        return entity instanceof PyroclasticFlowSegment segment ? segment : null;
    }

    /**
     * Compares the heights of the four neighbouring columns, so the vector points toward the lower
     * side. For example, hW = 70 and hE = 66 give dx = 4, pointing east. Flat ground returns zero.
     */
    public Vec3 computeSlopeDirection()
    {
        Level level = this.level();
        BlockPos pos = this.blockPosition();
        double hN = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ() - 1);
        double hS = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ() + 1);
        double hE = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX() + 1, pos.getZ());
        double hW = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX() - 1, pos.getZ());
        double dx = hW - hE;
        double dz = hN - hS;
        Vec3 slope = new Vec3(dx, 0, dz);
        if (slope.lengthSqr() < 1.0E-4) return Vec3.ZERO;
        return slope.normalize();
    }

    /**
     * Skips the vanilla water-state update and fluid pushing, reporting the flow as not in fluid.
     */
    @Override
    protected boolean updateInWaterStateAndDoFluidPushing()
    {
        return false;
    }

    @Override
    protected Entity.MovementEmission getMovementEmission()
    {
        return MovementEmission.ALL;
    }

    @Override
    public float maxUpStep()
    {
        // A 4-block step-up lets move climb most ledges without raising the blocked check.
        return 4.0f;
    }

    public float getRadius()
    {
        return this.entityData.get(RADIUS);
    }

    public void setRadius(float value)
    {
        this.entityData.set(RADIUS, value);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        builder.define(RADIUS, 0.5f);
    }

    /**
     * maxLifetime is not written, so a loaded flow keeps its saved lifetime but gets a newly
     * rolled maximum from the constructor.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag)
    {
        tag.putDouble("Vx", vx);
        tag.putDouble("Vz", vz);
        tag.putDouble("Drag", drag);
        tag.putDouble("GravityAccel", gravityAccel);
        tag.putFloat("Radius", this.getRadius());
        tag.putFloat("RadiusGrowth", radiusGrowth);
        if (headSegmentId != null) tag.putUUID("HeadSegment", headSegmentId);
        if (lastBlockPos != null)
        {
            tag.putInt("LastBlockX", lastBlockPos.getX());
            tag.putInt("LastBlockY", lastBlockPos.getY());
            tag.putInt("LastBlockZ", lastBlockPos.getZ());
        }
        tag.putInt("TicksSinceMoved", ticksSinceMoved);
        tag.putInt("Lifetime", lifetime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag)
    {
        // Each key is optional; any key that is missing keeps its field's current value.
        if (tag.contains("Vx")) vx = tag.getDouble("Vx");
        if (tag.contains("Vz")) vz = tag.getDouble("Vz");
        if (tag.contains("Drag")) drag = tag.getDouble("Drag");
        if (tag.contains("GravityAccel")) gravityAccel = tag.getDouble("GravityAccel");
        if (tag.contains("Radius")) this.setRadius(tag.getFloat("Radius"));
        if (tag.contains("RadiusGrowth")) radiusGrowth = tag.getFloat("RadiusGrowth");
        if (tag.hasUUID("HeadSegment")) headSegmentId = tag.getUUID("HeadSegment");
        if (tag.contains("LastBlockX"))
            lastBlockPos = new BlockPos(
                tag.getInt("LastBlockX"),
                tag.getInt("LastBlockY"),
                tag.getInt("LastBlockZ")
            );
        if (tag.contains("TicksSinceMoved")) ticksSinceMoved = tag.getInt("TicksSinceMoved");
        if (tag.contains("Lifetime")) lifetime = tag.getInt("Lifetime");
        // Refreshes the dimensions after the radius may have been restored.
        refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose)
    {
        // The size is fixed at 2×2 whatever the radius.
        return EntityDimensions.scalable(2, 2);
    }
}
