/*
 * Server-side emitter that sits on a fluid surface and launches GeyserParticle entities, each with
 * a sound. Each tick first re-reads the fluid surface in the origin block's column on an 11-tick
 * cycle and moves the entity by the change. It then waits out particleCooldown and runs either a
 * lava wave paced by a TremorEvent's intensity or a water burst that removes the entity once
 * spent. The lava flag, surface height and origin are synced entity data; the cooldowns, the wave
 * counter and the tremor's id go into save data as well.
 */
package belbelia.common.entities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;

import belbelia.config.Config;
import belbelia.util.FluidBlockEventHelpers;
import belbelia.util.TFCVHelpers;
import belbelia.util.TremorEvent;

public class Geyser extends Entity {
    public static final EntityDataAccessor<Boolean> IS_LAVA = SynchedEntityData.defineId(Geyser.class, EntityDataSerializers.BOOLEAN);
    public static final EntityDataAccessor<Float> SURFACE_Y = SynchedEntityData.defineId(Geyser.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<BlockPos> ORIGIN = SynchedEntityData.defineId(Geyser.class, EntityDataSerializers.BLOCK_POS);

    /**
     * Only read for lava geysers: while it is null a lava geyser never emits and is never removed
     * by tick. It is saved as an id and looked up again on load.
     */
    public TremorEvent tremor;

    /**
     * Ticks left before the next surface re-read.
     */
    public int fluidCheckCooldown = 0;
    /**
     * NaN until the first surface read; while NaN, findFluidSurfaceY centres its scan on the
     * origin's Y and falls back to it.
     */
    public double lastFluidSurfaceY = Double.NaN;
    /**
     * Lava only: ticks to wait before the next emission, counted down only on ticks where the
     * tremor is active and at least 5 intense.
     */
    public int globalCooldown = 0;
    /**
     * Shared by both modes and counted down before any tremor check, so it also delays removal of
     * a lava geyser whose tremor has ended.
     */
    public int particleCooldown = 0;
    public int particlesLeftInWave = 0;

    public Geyser(EntityType<? extends Entity> type, Level level) {
        super(type, level);
    }

    /**
     * The origin is the floored spawn position and the surface starts at the origin's Y, so
     * nothing moves until a read finds fluid elsewhere.
     */
    public Geyser(Level level, double x, double y, double z, TremorEvent tremor, boolean isLava) {
        this(TFCVEntities.GEYSER.get(), level);

        this.setPos(x, y, z);
        this.setNoGravity(true);

        this.tremor = tremor;

        int originX = Mth.floor(x);
        int originY = Mth.floor(y);
        int originZ = Mth.floor(z);

        this.setLava(isLava);
        this.setOrigin(new BlockPos(originX, originY, originZ));
        this.setSurfaceY(originY);
    }

    public Geyser(Level level, double x, double y, double z) {
        this(level, x, y, z, null, false);
    }

    public void setLava(boolean lava) {
        this.entityData.set(IS_LAVA, lava);
    }

    public boolean isLava() {
        return this.entityData.get(IS_LAVA);
    }

    public void setSurfaceY(double y) {
        this.entityData.set(SURFACE_Y, (float) y);
    }

    public double getSurfaceY() {
        return this.entityData.get(SURFACE_Y);
    }

    public void setOrigin(BlockPos pos) {
        this.entityData.set(ORIGIN, pos);
    }

    public BlockPos getOrigin() {
        return this.entityData.get(ORIGIN);
    }

    @Override
    public void tick() {
        if (this.level().isClientSide()) return;

        // Post-decrement: at 0 the read happens and the counter is reset to 10, which then counts
        // down to 0 over the next ten ticks, so reads happen every 11 ticks starting with the
        // first.
        if (this.fluidCheckCooldown-- <= 0) {
            this.fluidCheckCooldown = 10;

            this.setSurfaceY(this.findFluidSurfaceY());

            // Seeds the baseline on the first read so the first delta is 0 and the entity does not
            // jump.
            if (Double.isNaN(this.lastFluidSurfaceY)) this.lastFluidSurfaceY = this.getSurfaceY();

            // The entity follows the surface, e.g. 63.0 to 63.375 moves it up 0.375. Changes
            // within 1e-4 leave both position and baseline untouched.
            double delta = this.getSurfaceY() - this.lastFluidSurfaceY;

            if (Math.abs(delta) > 1e-4) {
                this.setPos(
                        this.getX(),
                        this.getY() + delta,
                        this.getZ()
                );

                this.lastFluidSurfaceY = this.getSurfaceY();
            }
        }

        RandomSource random = this.getRandom();

        if (this.particleCooldown > 0) {
            this.particleCooldown--;
            return;
        }
        if (this.isLava()) {
            if (this.tremor != null) {
                if (!this.tremor.isActive()) {
                    this.discard();
                    this.kill();
                    return;
                }

                float intensity = this.tremor.getBaseIntensity();

                // Below 5 nothing is emitted and globalCooldown does not count down.
                if (intensity < 5.0f) return;
                if (this.globalCooldown > 0) {
                    this.globalCooldown--;
                    return;
                }

                this.tickLavaWave(random, intensity);
            }
        } else {
            this.tickWaterBurst(random);
        }
    }

    /**
     * Scans 11 blocks in the origin's column, 5 below to 5 above the floored previous surface,
     * taking the highest fluid top as block Y plus amount/8. A full block at y 62 gives 63.0 and a
     * level-3 fluid at y 63 gives 63.375, which wins. X and Z come from the origin, not the
     * current position.
     */
    public double findFluidSurfaceY() {
        Level level = this.level();
        double centerY = Double.isNaN(this.lastFluidSurfaceY) ? this.getOrigin().getY() : this.lastFluidSurfaceY;
        int baseY = Mth.floor(centerY);

        double highestSurface = Double.NEGATIVE_INFINITY;

        for (int dy = -5; dy <= 5; dy++) {
            int y = baseY + dy;

            BlockPos pos = new BlockPos(this.getOrigin().getX(), y, this.getOrigin().getZ());
            FluidState fluid = level.getFluidState(pos);

            if (fluid.isEmpty()) continue;

            int amount = fluid.getAmount();

            double height = amount / 8.0;
            double surfaceY = y + height;

            if (surfaceY > highestSurface) {
                highestSurface = surfaceY;
            }
        }

        // No fluid in range: return the previous surface, or the origin's Y before any read, so
        // tick sees no change.
        if (highestSurface == Double.NEGATIVE_INFINITY) {
            return Double.isNaN(this.lastFluidSurfaceY) ? this.getOrigin().getY() : this.lastFluidSurfaceY;
        }

        return highestSurface;
    }

    /**
     * Starting a wave draws 10–39 particles and a new globalCooldown. Since tick checks
     * globalCooldown before calling here, it delays the wave's second particle; the rest are
     * spaced only by particleCooldown of 0–99 ticks.
     */
    public void tickLavaWave(RandomSource random, float intensity) {
        if (this.particlesLeftInWave <= 0) {
            int waveSize = 10 + random.nextInt(30);
            this.particlesLeftInWave = waveSize;
            this.globalCooldown = this.computeLavaGlobalCooldown(intensity, random);
        }

        this.spawnLavaParticle(random, intensity);
        particlesLeftInWave--;
        this.particleCooldown = random.nextInt(100);
    }

    /**
     * Maps intensity from 5..max onto 0..1, inverts it, interpolates from 100 to 1000 ticks and
     * adds 0–99 jitter. With max 10 and intensity 7.5: normalized 0.5, base 550, result 550–649.
     * Intensity 5 gives 1000–1099; max or above gives 100–199.
     */
    public int computeLavaGlobalCooldown(float intensity, RandomSource random) {
        float max = Config.COMMON.maxTremorIntensity.get().floatValue();
        float normalized = (intensity - 5.0f) / (max - 5.0f);
        normalized = Mth.clamp(normalized, 0.0f, 1.0f);

        float factor = 1.0f - normalized;

        int min = 100;
        int maxCd = 1000;
        int base = (int) Mth.lerp(factor, min, maxCd);
        int jitter = random.nextInt(100);

        return base + jitter;
    }

    public void spawnLavaParticle(RandomSource random, float intensity) {
        Level level = this.level();

        // Speed factor 0.6–1.6 plus 0.1 × intensity/max; one launch in 20 is then multiplied by
        // 2–5.
        double velocityMultiplier = TFCVHelpers.nextDoubleBetween(random, 0.6, 1.6);
        velocityMultiplier += (intensity / Config.COMMON.maxTremorIntensity.get()) * 0.1;

        if (random.nextFloat() < 0.05f) {
            velocityMultiplier *= TFCVHelpers.nextDoubleBetween(random, 2.0, 5.0);
        }

        // Fluid levels the particle will place: intensity/10 times 4–8, rounded. Intensity 7.5
        // with a roll of 6 gives 4.5, rounded to 5; from tick intensity is at least 5, so the
        // result is at least 2.
        int layers = Math.round(intensity / 10.0f * random.nextIntBetweenInclusive(4, 8));
        double surfaceY = this.getSurfaceY();

        GeyserParticle particle = new GeyserParticle(
                level,
                this.position().x(),
                surfaceY,
                this.position().z(),
                true,
                layers
        );

        FluidBlockEventHelpers.applyInitialVelocity(
                particle,
                random,
                0.6,
                velocityMultiplier,
                65.0,
                89.0
        );

        level.addFreshEntity(particle);

        float volume = 0.5f + random.nextFloat() * (1.0f);

        level.playSound(
                null,
                this.position().x() + 0.5,
                surfaceY + 1.0,
                this.position().z() + 0.5,
                SoundEvents.GHAST_SHOOT,
                SoundSource.AMBIENT,
                volume,
                0.005f + random.nextFloat() * 0.01f
        );
    }

    /**
     * A water geyser lives for one wave of 8–19 particles, 1–3 per call but never past what is
     * left, with particleCooldown 1 putting calls on every other tick. When the wave is spent the
     * entity removes itself.
     */
    public void tickWaterBurst(RandomSource random) {
        if (this.particlesLeftInWave <= 0) {
            int waveSize = 8 + random.nextInt(12);
            this.particlesLeftInWave = waveSize;
        }

        int count = 1 + random.nextInt(3);

        for (int i = 0; i < count && this.particlesLeftInWave > 0; i++) {
            this.spawnWaterParticle(random);
            this.particlesLeftInWave--;
        }

        this.particleCooldown = 1;

        if (this.particlesLeftInWave <= 0) {
            this.discard();
            this.kill();
        }
    }

    public void spawnWaterParticle(RandomSource random) {
        Level level = this.level();

        double velocityMultiplier = TFCVHelpers.nextDoubleBetween(random, 1.0, 1.5);
        double surfaceY = this.getSurfaceY();

        GeyserParticle particle = new GeyserParticle(
                level,
                this.position().x(),
                surfaceY,
                this.position().z(),
                false,
                1
        );

        FluidBlockEventHelpers.applyInitialVelocity(
                particle,
                random,
                1.0,
                velocityMultiplier,
                75.0,
                89.0
        );

        level.addFreshEntity(particle);

        // Volume 0.5 to 1.5, pitch 0.5 to 1.0.
        float volume = 0.5f + random.nextFloat() * 1.0f;

        level.playSound(
                null,
                this.position().x() + 0.5,
                surfaceY + 1.0,
                this.position().z() + 0.5,
                SoundEvents.GHAST_SHOOT,
                SoundSource.AMBIENT,
                volume,
                0.5f + random.nextFloat() * 0.5f
        );
    }

    @Override
    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(IS_LAVA, false);
        builder.define(SURFACE_Y, 0f);
        builder.define(ORIGIN, BlockPos.ZERO);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("IsLava", this.isLava());
        tag.putFloat("SurfaceY", (float) this.getSurfaceY());

        BlockPos origin = this.getOrigin();
        tag.putInt("OriginX", origin.getX());
        tag.putInt("OriginY", origin.getY());
        tag.putInt("OriginZ", origin.getZ());

        if (this.tremor != null) tag.putUUID("TremorId", this.tremor.id);

        tag.putInt("FluidCheckCooldown", this.fluidCheckCooldown);
        tag.putDouble("LastFluidSurfaceY", this.lastFluidSurfaceY);
        tag.putInt("GlobalCooldown", this.globalCooldown);
        tag.putInt("ParticleCooldown", this.particleCooldown);
        tag.putInt("ParticlesLeftInWave", this.particlesLeftInWave);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Without a saved id, or without a level, the tremor is null, which leaves a lava geyser
        // idle.
        if (tag.hasUUID("TremorId") && this.level() != null) {
            UUID id = tag.getUUID("TremorId");
            this.tremor = TremorEvent.getById(this.level().dimension(), id);
        } else {
            this.tremor = null;
        }

        this.setLava(tag.getBoolean("IsLava"));
        this.setSurfaceY(tag.getFloat("SurfaceY"));
        this.setOrigin(new BlockPos(
                tag.getInt("OriginX"),
                tag.getInt("OriginY"),
                tag.getInt("OriginZ")
        ));

        this.fluidCheckCooldown = tag.getInt("FluidCheckCooldown");

        // A missing key keeps the NaN default so the next read reseeds the baseline.
        if (tag.contains("LastFluidSurfaceY")) {
            this.lastFluidSurfaceY = tag.getDouble("LastFluidSurfaceY");
        }

        this.globalCooldown = tag.getInt("GlobalCooldown");
        this.particleCooldown = tag.getInt("ParticleCooldown");
        this.particlesLeftInWave = tag.getInt("ParticlesLeftInWave");
    }
}
