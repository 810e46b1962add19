/*
 * Runs one segment of a moving pyroclastic flow, part of a doubly linked chain whose neighbours
 * are held as UUIDs in synced entity data. On each server tick the segment shrinks by shrinkRate
 * and resizes its hitbox. Once the radius reaches MIN_RADIUS or less, it unlinks itself from its
 * neighbours and is discarded. Until then it burns, suffocates and blinds living entities in its
 * box, scatters ash piles and charred blocks around its footprint, and sends smoke particles to
 * nearby players. Clients only resize the hitbox from the synced radius, and radius, head flag and
 * links are saved to and restored from NBT.
 */
package belbelia.common.entities;

import java.util.List;
import java.util.Optional;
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
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import belbelia.client.particles.PyroclasticFlowOptions;
import belbelia.common.blocks.PileBlock;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;
import belbelia.util.WorldTrackerExt;

public class PyroclasticFlowSegment extends Entity
{
    /**
     * Synced so clients can size the hitbox: getDimensions uses twice this value as the width.
     */
    public static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(PyroclasticFlowSegment.class, EntityDataSerializers.FLOAT);
    /**
     * Marks the front of the chain; removeSegment hands the flag to the next segment when a head
     * segment is removed.
     */
    public static final EntityDataAccessor<Boolean> IS_HEAD = SynchedEntityData.defineId(PyroclasticFlowSegment.class, EntityDataSerializers.BOOLEAN);
    /**
     * Link to the following segment; an empty Optional means there is none.
     */
    public static final EntityDataAccessor<Optional<UUID>> NEXT_ID = SynchedEntityData.defineId(PyroclasticFlowSegment.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Link to the preceding segment; an empty Optional means there is none.
     */
    public static final EntityDataAccessor<Optional<UUID>> PREV_ID = SynchedEntityData.defineId(PyroclasticFlowSegment.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Static and not final, so one value is shared by every segment, and readAdditionalSaveData
     * overwrites it for all of them. At 0.25 per tick, a segment of radius 5 reaches MIN_RADIUS
     * after 18 ticks (5 - 18 * 0.25 = 0.5).
     */
    public static float shrinkRate = 0.25f;
    public static final float MIN_RADIUS = 0.5f;

    public PyroclasticFlowSegment(EntityType<?> entityType, Level level)
    {
        super(entityType, level);
    }

    /**
     * Leaves the head flag false and both links empty, as defineSynchedData sets them, until the
     * caller changes them.
     */
    public PyroclasticFlowSegment(Level level, Vec3 pos, float initialRadius)
    {
        this(TFCVEntities.PYROCLASTIC_FLOW_SEGMENT.get(), level);
        setPos(pos.x, pos.y, pos.z);
        setRadius(initialRadius);
    }

    @Override
    public void tick()
    {
        super.tick();

        // Clients only recompute the size from the synced radius; all world effects run on the
        // server.
        if(level().isClientSide())
        {
            // we're client-side
            refreshDimensions();
            return;
        }

        // We're server-side

        // shrink a bit per tick
        float r = getRadius() - shrinkRate;

        // set the radius (triggers syncing data)
        setRadius(r);

        // Must follow setRadius so the bounding box used by damageEntities and tryPlaceAshPile
        // matches the new radius.
        refreshDimensions();

        // Removal is checked before any effects, so a segment that shrinks past the limit does
        // nothing more this tick.
        if ( r <= MIN_RADIUS)
        {
            removeSegment();
            return;
        }

        damageEntities();
        tryPlaceAshPile();
        spawnParticles();
    }

    public void damageEntities()
    {
        AABB box = getBoundingBox();
        // The box is radius * 2 wide and one block tall, so only entities overlapping that slab
        // are hit.
        List<LivingEntity> victims = level().getEntitiesOfClass(LivingEntity.class, box);

        // The effects are reapplied every tick, so fire stays topped up at 40 ticks and blindness
        // at 100 ticks for as long as an entity stays inside. Air falls by 3 per tick, floored at
        // 0. Blindness uses amplifier 2, is ambient, and shows neither particles nor an icon.
        for(LivingEntity e : victims)
        {
            // 2 seconds on fire
            e.setRemainingFireTicks(40);

            // rapidly drown!
            e.setAirSupply(Math.max(0, e.getAirSupply() - 3));

            // partial blindness as smoke enters eyes
            e.addEffect(new MobEffectInstance(
                    MobEffects.BLINDNESS,
                    100,
                    2,
                    true,
                    false,
                    false
            ));
        }
    }

    public void tryPlaceAshPile()
    {
        // The config value is scaled by 0.8; a result of zero or less turns off ash placement
        // entirely.
        double factor = Config.COMMON.pyroclasticFlowAshPlacementFactor.get() * 0.8;
        if(factor <= 0 || this.isRemoved()) return;

        Level level = level();

        if(level instanceof ServerLevel serverLevel)
        {
            long gameTime = serverLevel.getGameTime();

            // Only on game ticks divisible by 100 does the segment pass the 3x3 chunks around
            // itself to suppressChunk.
            if (gameTime % 100 == 0)
            {
                WorldTrackerExt ext = (WorldTrackerExt) WorldTracker.get(serverLevel);

                // calculate chunk position where the segment is located
                int segmentChunkX = blockPosition().getX() >> 4;
                int segmentChunkZ = blockPosition().getZ() >> 4;

                // suppress a 3x3 square around the segment chunk
                for(int dx = -1; dx <= 1; dx++)
                {
                    for(int dz = -1; dz <= 1; dz++)
                    {
                        ext.suppressChunk(ChunkPos.asLong(segmentChunkX + dx, segmentChunkZ + dz),20);
                    }
                }

            }


            // Horizontal direction of travel since the last tick: the current position with y
            // zeroed, minus the previous x and z.
            Vec3 flowDirection = position()
                    .multiply(1.0, 0.0, 1.0)
                    .subtract(new Vec3(this.xo,0.0,this.zo))
                    .normalize();

            // get the (yaw) angle between the positive world Z axis and the direction vector
            double directionYaw = Math.toDegrees(Math.atan2(-flowDirection.x(),flowDirection.z()));

            double radius = getRadius();

            // The number of attempts grows with the area. With a config value of 1.0 (factor 0.8)
            // and radius 5, there are 4 + 25 * 0.8 = 24 attempts.
            int pileAttempts = (int)(4 + radius*radius*factor);

            for(int i = 0; i < pileAttempts; i++)
            {
                // The Gaussian spread uses a standard deviation of 0.2 * radius, which clusters
                // piles near the centre. The check below drops the rare offsets that fall outside
                // the radius.
                double dx = random.nextGaussian()*(radius*0.2);
                double dz = random.nextGaussian()*(radius*0.2);

                // if the distance from the center of the column exceeds the radius then continue
                if (dx*dx + dz*dz > radius*radius) continue;

                // calculate the position
                double x = getX() + dx;
                double z = getZ() + dz;

                // get the surface height at the given coordinate
                double y = level.getHeight(Heightmap.Types.WORLD_SURFACE,Mth.floor(x),Mth.floor(z));

                // calculate the final location
                Vec3 targetPos = new Vec3(x,y,z);

                // Roughly one attempt in ten also chars blocks around the block beneath the
                // target.
                if(random.nextFloat() <= 0.1f)
                {
                    TFCVHelpers.tryCharNearbyBlocks(
                            serverLevel, TFCVHelpers.blockPos(targetPos).below(),
                            random, TFCVHelpers.FIRE_TABLE, 3);
                }

                // place the ash pile
                PileBlock.placePile(serverLevel,TFCVHelpers.blockPos(x,y,z),true,false,4,8,3);

                // try fill any gaps if nearby walls are detected
                PileBlock.fillAgainstWallSmoothly(serverLevel,targetPos,directionYaw,15,2,true,true,2,8,3);
            }
        }
    }

    /**
     * Spawns particles:
     * 1. Spawn particles randomly around radius
     * 2. Raycast from top of entity to particles location
     * 3. Spawn in packet
     */
    public void spawnParticles()
    {
        Level level = level();

        if(level instanceof ServerLevel serverLevel)
        {
            double radius = getRadius();

            // The count is a random integer from 0.7r to 1.4r, truncated. Radius 10 gives 7 to 14;
            // radius 1 gives 0 or 1.
            double minCount = radius*0.7;

            int particleCount = random.nextIntBetweenInclusive((int)minCount, (int)(minCount*2));

            for(int i = 0; i < particleCount; i++)
            {
                // Size grows with the radius and is capped at 16. Radius 10 gives 1.1 to 11.1.
                double particleSize = Math.min(0.1f + radius * (0.1f + random.nextFloat()),16);

                double factor = 0.5;
                double x = position().x() + random.nextGaussian() * radius * factor;
                double z = position().z() + random.nextGaussian() * radius * factor;

                // Surface height plus noise whose scale is radius * 0.5 / 3, capped at 3.
                double y = level.getHeight(Heightmap.Types.WORLD_SURFACE, Mth.floor(x), Mth.floor(z)) + ((random.nextGaussian() + random.nextFloat()) * Math.min(radius * factor / 3, 3));

                // don't spawn particles above the entity
                if(y > position().y()) continue;

                // check if the particle can see the top of the entity
                boolean hasLOS = TFCVHelpers.hasLineOfSight(serverLevel, position().add(0,3,0), new Vec3(x,y+1,z));

                // don't send particles that cannot be seen
                if(!hasLOS) continue;

                // Taking the square root of distanceToSqr and comparing it to 256 is the same as
                // comparing the squared distance to 65536.
                for(ServerPlayer player : serverLevel.getPlayers(p -> Math.sqrt(p.distanceToSqr(this)) < 256.0))
                {
                    TFCVHelpers.sendParticles(
                            serverLevel,player,
                            new PyroclasticFlowOptions(x,y,z,false,
                            300,0,0,
                            PyroclasticFlow.COLOR,particleSize,
                            true,0.01,0.4,0.1,1.0),
                            x,y,z);

                }
            }
        }
    }

    /**
     * Returning false without calling super skips fluid pushing and reports the segment as not in
     * water.
     */
    @Override
    protected boolean updateInWaterStateAndDoFluidPushing()
    {
        return false;
    }

    @Override
    protected MovementEmission getMovementEmission()
    {
        return MovementEmission.ALL;
    }

    /**
     * Splices this segment out of the chain. If a neighbour is not loaded, getSegment returns
     * null, and the surviving side is linked to null. The head flag moves to the next segment so
     * the chain keeps a front.
     */
    public void removeSegment()
    {
        PyroclasticFlowSegment prev = getSegment(getPrev());
        PyroclasticFlowSegment next = getSegment(getNext());

        if(prev != null)
        {
            prev.setNext(next != null ? next.getUUID() : null);
        }

        if(next != null)
        {
            next.setPrev(prev != null ? prev.getUUID() : null);
        }

        if (isHead() && next != null)
        {
            next.setHead(true);
        }

        discard();
    }

    @Nullable
    public PyroclasticFlowSegment getSegment(@Nullable UUID uuid)
    {
        if(uuid == null) return null;

        // The cast means this only works on the server; tick reaches it only through removeSegment
        // on the server side.
        Entity entity = ((ServerLevel)level()).getEntity(uuid);

        return entity instanceof PyroclasticFlowSegment segment ? segment : null;
    }

    public float getRadius()
    {
        return this.entityData.get(RADIUS);
    }

    public void setRadius(float value)
    {
        this.entityData.set(RADIUS,value);
    }

    public boolean isHead()
    {
        return this.entityData.get(IS_HEAD);
    }

    public void setHead(boolean value)
    {
        this.entityData.set(IS_HEAD, value);
    }

    @Nullable
    public UUID getNext()
    {
        return this.entityData.get(NEXT_ID).orElse(null);
    }

    public void setNext(@Nullable UUID uuid)
    {
        this.entityData.set(NEXT_ID,Optional.ofNullable(uuid));
    }

    @Nullable
    public UUID getPrev()
    {
        return this.entityData.get(PREV_ID).orElse(null);
    }

    public void setPrev(@Nullable UUID uuid)
    {
        this.entityData.set(PREV_ID,Optional.ofNullable(uuid));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder)
    {
        // Radius defaults to 1.0 until the constructor or loaded NBT sets it.
        builder.define(RADIUS,1.0f);
        builder.define(IS_HEAD,false);
        builder.define(NEXT_ID,Optional.empty());
        builder.define(PREV_ID,Optional.empty());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag)
    {
        tag.putFloat("Radius",getRadius());
        // Writes the shared static value, not a value that belongs to this segment.
        tag.putFloat("ShrinkRate", shrinkRate);
        tag.putBoolean("IsHead",isHead());

        Optional<UUID> nextId = this.entityData.get(NEXT_ID);
        Optional<UUID> prevId = this.entityData.get(PREV_ID);

        nextId.ifPresent( uuid -> tag.putUUID("NextSegment", uuid));
        prevId.ifPresent( uuid -> tag.putUUID("PrevSegment", uuid));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag)
    {
        if (tag.contains("Radius"))
        {
            setRadius(tag.getFloat("Radius"));
        }

        if(tag.contains("ShrinkRate"))
        {
            shrinkRate = tag.getFloat("ShrinkRate");
        }

        if (tag.contains("IsHead"))
        {
            setHead(tag.getBoolean("IsHead"));
        }

        if (tag.hasUUID("NextSegment"))
        {
            setNext(tag.getUUID("NextSegment"));
        }

        if (tag.hasUUID("PrevSegment"))
        {
            setPrev(tag.getUUID("PrevSegment"));
        }

        // Loading may change the radius, so the size is recomputed at once.
        refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose)
    {
        // As wide as the radius reaches on each side, one block tall.
        return EntityDimensions.scalable(getRadius() * 2, 1);
    }
}
