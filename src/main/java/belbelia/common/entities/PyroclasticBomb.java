/*
 * Fused projectile entity built on TNT that flies under its own gravity and drag, trails smoke for
 * nearby players, and blows up when its fuse runs out, it lands, or it sits in a block it collides
 * with. The constructors fix its explosion settings and randomise a model size and spin. On the
 * server, tick() plays the launch sounds once, sends smoke, and on detonation calls explode(),
 * maybe placeBlocks(), then discards itself. placeBlocks picks one of three shapes and sends each
 * position through setBlockCheck, which fills a cell with getRandomRock's pick of cobble, ore,
 * obsidian or magma.
 */
package belbelia.common.entities;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Ore;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.rock.RockCategory;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.registry.RegistryRock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import tfcregistryapi.util.OreRegistryHelper;
import tfcregistryapi.util.registry.RegistryOre;

import belbelia.client.particles.SmokeTrailOptions;
import belbelia.client.particles.TFCVParticles;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;

public class PyroclasticBomb extends PrimedTnt
{
    public static final RegistryRock DEFAULT_ROCK = Rock.BASALT;
    /**
     * Cobble state of DEFAULT_ROCK, resolved once when the class is initialised.
     */
    public static final BlockState DEFAULT_BLOCK = DEFAULT_ROCK.getBlock(Rock.BlockType.COBBLE).get().defaultBlockState();
    public final SimpleParticleType particleType, particleTypeExplosion;
    public final Level.ExplosionInteraction explosionInteraction;
    public final double explosionRadius;
    public final boolean shouldSpreadFire, shouldSpawnScoria;
    public final RegistryRock rock;
    /**
     * Spawn point; the distance travelled from it gates block-breaking explosions (over 24 blocks)
     * and scoria placement (over 16 blocks).
     */
    public final Vec3 originPos;

    public static final double DEFAULT_RADIUS = 4.0;
    public static final Level.ExplosionInteraction DEFAULT_INTERACTION = Level.ExplosionInteraction.NONE;
    public static final boolean DEFAULT_SPREAD_FIRE = true;
    public static final boolean DEFAULT_SCORIA = false;
    public static final List<Holder<SoundEvent>> RIPTIDE_SOUNDS = List.of(SoundEvents.TRIDENT_RIPTIDE_1, SoundEvents.TRIDENT_RIPTIDE_2, SoundEvents.TRIDENT_RIPTIDE_3);
    /**
     * Per-instance flag so the launch sounds play on the first server tick only.
     */
    public boolean hasPlayedRiptideSound = false;
    public static final Color smokeColor = new Color(0.6f, 0.6f, 0.6f, 1.0f);

    /**
     * Random visual values fixed at construction; modelSize also scales the smoke puffs sent on
     * detonation.
     */
    public final float modelSize;
    public final Quaternionf spinQuaternion;
    public final float spinSpeed;

    public PyroclasticBomb(Level level, double x, double y, double z,
        SimpleParticleType particleType, SimpleParticleType particleTypeExplosion,
        double explosionRadius, float modelSize, Level.ExplosionInteraction explosionInteraction,
        boolean shouldSpreadFire, boolean shouldSpawnScoria, RegistryRock rock)
    {
        super(TFCVEntities.PYROCLASTIC_BOMB.get(), level);
        this.originPos = new Vec3(x, y, z);
        this.setPos(x, y, z);
        // tick() lowers the fuse by one each tick, so a bomb flies for at most 80 ticks before
        // detonating.
        this.setFuse(80);
        this.xo = x;
        this.yo = y;
        this.zo = z;

        this.particleType = particleType;
        this.particleTypeExplosion = particleTypeExplosion;
        this.explosionRadius = explosionRadius;
        this.explosionInteraction = explosionInteraction;
        this.shouldSpreadFire = shouldSpreadFire;
        this.shouldSpawnScoria = shouldSpawnScoria;
        this.rock = rock;

        // A separate RandomSource, so these rolls do not draw from the entity's own random.
        final RandomSource rand = RandomSource.create();
        // Gives the argument times a factor in [0.1, 2.6); e.g. nextFloat 0.4 gives 0.1 + 1.0 =
        // 1.1 times.
        this.modelSize = (0.1f + rand.nextFloat() * 2.5f) * modelSize;
        final float modelX = rand.nextFloat() * 2.0f - 1.0f;
        final float modelY = rand.nextFloat() * 2.0f - 1.0f;
        final float modelZ = rand.nextFloat() * 2.0f - 1.0f;
        // Each component is in [-1, 1) before normalising to a unit rotation axis.
        final Vector3f modelAxis = new Vector3f(modelX, modelY, modelZ).normalize();
        final float modelAngle = rand.nextFloat() * 360f;
        this.spinQuaternion = new Quaternionf().rotationAxis((float) Math.toRadians(modelAngle), modelAxis.x(), modelAxis.y(), modelAxis.z());
        // Spin speed falls in [0.5, 10.5).
        this.spinSpeed = 0.5f + rand.nextFloat() * 10f;
    }

    /**
     * Used as the entity type's factory, which creates bombs when they are loaded from a save.
     */
    public PyroclasticBomb(EntityType<? extends PrimedTnt> entityType, Level level)
    {
        // Starts at the origin with default settings; this path uses SMOKE, unlike the LARGE_SMOKE
        // of the positional convenience constructor.
        this(level, 0.0d, 0.0d, 0.0d, ParticleTypes.SMOKE, TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(), DEFAULT_RADIUS, 1.0f,
            DEFAULT_INTERACTION, DEFAULT_SPREAD_FIRE, DEFAULT_SCORIA, DEFAULT_ROCK);
    }

    public PyroclasticBomb(Level level, double x, double y, double z)
    {
        this(level, x, y, z, ParticleTypes.LARGE_SMOKE, TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(), DEFAULT_RADIUS, 1.0f,
            DEFAULT_INTERACTION, DEFAULT_SPREAD_FIRE, DEFAULT_SCORIA, DEFAULT_ROCK);
    }

    public PyroclasticBomb(Level level, double x, double y, double z,
            SimpleParticleType particleType, SimpleParticleType particleTypeExplosion, double explosionRadius, Level.ExplosionInteraction explosionInteraction,
            boolean shouldSpreadFire, boolean shouldSpawnScoria, RegistryRock rock)
    {
        // Same as the full constructor with a model size factor of 1.0.
        this(level, x, y, z, particleType, particleTypeExplosion, explosionRadius, 1.0f, explosionInteraction, shouldSpreadFire, shouldSpawnScoria, rock);
    }

    public RegistryRock getRock() { return rock; }

    public SimpleParticleType getParticleType() { return particleType; }

    public SimpleParticleType getExplosionParticles() { return particleTypeExplosion; }

    public Level.ExplosionInteraction getExplosionInteraction() { return explosionInteraction; }

    public double getExplosionRadius() { return explosionRadius; }

    public boolean shouldSpreadFire() { return shouldSpreadFire; }

    public boolean shouldSpawnScoria() { return shouldSpawnScoria; }

    @Override
    protected MovementEmission getMovementEmission()
    {
        // Lets the entity emit movement sounds and game events.
        return MovementEmission.ALL;
    }

    /**
     * Together with the no-op push overrides below, nothing can shove the bomb, so only its own
     * velocity in tick() moves it.
     */
    @Override
    public boolean isPushable()
    {
        return false;
    }

    @Override
    public boolean canCollideWith(Entity other)
    {
        return false;
    }

    @Override
    public void push(Entity entityIn) {}

    @Override
    public void push(Vec3 vec) {}

    @Override
    public void push(double x, double y, double z) {}

    @Override
    public void tick()
    {
        // Marked burning every tick, on both sides.
        this.setSharedFlagOnFire(true);
        if (!this.isNoGravity())
        {
            // Gravity of 0.04 blocks per tick squared, skipped for no-gravity bombs.
            this.setDeltaMovement(this.getDeltaMovement().add(0.0d, -0.04d, 0.0d));
        }

        this.move(MoverType.SELF, this.getDeltaMovement());
        // Air drag of 2% per tick; on the ground, horizontal speed is cut to 70% and vertical
        // speed reversed at half.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.98d));
        if (this.onGround())
        {
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.7d, -0.5d, 0.7d));
        }

        // The fuse counts down on both sides, but only the server branch below acts on it.
        int fuse = this.getFuse() - 1;
        this.setFuse(fuse);

        if (this.level() instanceof ServerLevel level)
        {
            if (!hasPlayedRiptideSound)
            {
                // One of three riptide sounds at volume 2 to 3 and pitch 0.05 to 0.15, paired with
                // a ghast shot 3 louder at pitch 0.005 to 0.015.
                final Holder<SoundEvent> riptideSound = RIPTIDE_SOUNDS.get(random.nextInt(3));
                final float volume = 2.0f + (random.nextFloat() * 1.0f);
                level.playSound(null, this.position().x() + 0.5, this.position().y() + 1.0, this.position().z() + 0.5, riptideSound, SoundSource.AMBIENT, volume, 0.05f + random.nextFloat() * 0.1f);
                level.playSound(null, this.position().x() + 0.5, this.position().y() + 1.0, this.position().z() + 0.5, SoundEvents.GHAST_SHOOT, SoundSource.AMBIENT, volume + 3.0f, 0.005f + random.nextFloat() * 0.01f);
                hasPlayedRiptideSound = true;
            }

            // On about half of server ticks, one trail puff of size [0, 8), raised by a quarter of
            // its size and jittered by up to 0.25 horizontally.
            if (random.nextBoolean())
            {
                final float size = random.nextFloat() * 8.0f;
                final double x = this.position().x() + random.nextDouble() * 0.5 - 0.25;
                final double y = this.position().y() + (size * 0.25);
                final double z = this.position().z() + random.nextDouble() * 0.5 - 0.25;
                // Sent to each player individually, and only to those within 256 blocks.
                for (ServerPlayer player : level.getPlayers(p -> Math.sqrt(p.distanceToSqr(this)) < 256))
                {
                    TFCVHelpers.sendParticles(level, player, new SmokeTrailOptions(x, y, z, false, 200, 0, 50,
                        smokeColor, size, false, 0d, 1d, 1d, 1d), x, y, z);
                }
            }

            // Keep flying while the fuse is positive, the bomb is airborne and it does not collide
            // with the block at its position; any failure detonates.
            if (fuse > 0 && !this.onGround() && !this.isColliding(this.blockPosition(), level.getBlockState(this.blockPosition())))
            {
                // In blocks whose map colour is water, run fluid pushing and the in-water state
                // update.
                if (level.getBlockState(this.blockPosition()).getMapColor(level, this.blockPosition()) == MapColor.WATER)
                {
                    this.updateInWaterStateAndDoFluidPushing();
                }
            }
            else
            {
                this.explode();
                // Scoria needs more than 16 blocks of travel, the config toggle, the per-bomb flag
                // and a solid block beneath.
                if (originPos.distanceTo(position()) > 16d && Config.COMMON.togglePyroclasticBombScoria.get() && shouldSpawnScoria() && level.getBlockState(this.blockPosition().below()).isSolid())
                {
                    this.placeBlocks(level, this.blockPosition(), level.getRandom());
                }

                level.playSound(null, this.position().x, this.position().y, this.position().z, SoundEvents.GENERIC_EXPLODE, SoundSource.AMBIENT, 4.0f, (0.4f + (level.random.nextFloat() - level.random.nextFloat()) * 0.2f) * 0.7f);
                level.sendParticles(TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(), this.position().x, this.position().y, this.position().z, 1, 1d, 0d, 0d, 1d);
                // 10 to 25 puffs; size is 0.8 + modelSize × (1 to 2), e.g. modelSize 1.1 and
                // nextFloat 0.5 give 0.8 + 1.65 = 2.45, spread by Gaussian offsets of 1.5 × size
                // horizontally.
                final int smokeIterations = random.nextIntBetweenInclusive(10, 25);
                for (int i = 0; i < smokeIterations; i++)
                {
                    final float size = 0.8f + (modelSize * (1.0f + random.nextFloat()));
                    final double x = this.position().x() + random.nextGaussian() * size * 1.5;
                    final double y = this.position().y() + (random.nextGaussian() + random.nextFloat()) * size;
                    final double z = this.position().z() + random.nextGaussian() * size * 1.5;
                    for (ServerPlayer player : level.getPlayers(p -> Math.sqrt(p.distanceToSqr(this)) < 256))
                    {
                        TFCVHelpers.sendParticles(level, player, new SmokeTrailOptions(x, y, z, false, 100, 0, 0,
                            smokeColor, size, true, 0.01d, 0.6d, 1d, 1d), x, y, z);
                    }
                }

                // Removed after detonating so it never ticks or explodes again.
                this.discard();
            }
        }
    }

    protected void explode()
    {
        // Within 24 blocks of the spawn point the explosion uses NONE; beyond, the bomb's own
        // interaction applies.
        final Level.ExplosionInteraction interaction = originPos.distanceTo(position()) > 24d
            ? getExplosionInteraction() : DEFAULT_INTERACTION;
        // Fire needs both flags, so with the defaults (fire true, scoria false) there is no fire.
        final boolean spreadFire = shouldSpreadFire() && shouldSpawnScoria();
        level().explode(this, null, null, getX(), getY(), getZ(), (float) getExplosionRadius(), spreadFire, interaction, ParticleTypes.LARGE_SMOKE, TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(), SoundEvents.GENERIC_EXPLODE);

    }

    public void placeBlocks(Level level, BlockPos pos, RandomSource random)
    {
        final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        // Three shapes: a cluster (50%), twin columns (25%) or a two-block stack (25%), since the
        // second 0.5 roll applies only to the remaining half.
        if (random.nextFloat() < 0.5f)
        {
            // Center block plus randomly chosen neighbours
            setBlockCheck(level, pos);
            // Each direction in Helpers.DIRECTIONS gets its own 80% roll for a block beside the
            // centre.
            for (Direction direction : Helpers.DIRECTIONS)
            {
                if (random.nextFloat() < 0.8f)
                {
                    mutablePos.setWithOffset(pos, direction);
                    setBlockCheck(level, mutablePos);
                }
            }
        }
        else if (random.nextFloat() < 0.5f)
        {
            // The main column starts two blocks below the impact point and rises 4 to 6 blocks.
            mutablePos.setWithOffset(pos, 0, -2, 0);
            final int height = 4 + random.nextInt(3);
            for (int i = 0; i < height; i++)
            {
                setBlockCheck(level, mutablePos);
                mutablePos.move(0, 1, 0);
            }

            mutablePos.setWithOffset(pos, 0, -2, 0);
            // The second column sits one block sideways in a random horizontal direction and is
            // two shorter, e.g. height 5 gives 3 blocks from y-2 up to y.
            mutablePos.move(Direction.Plane.HORIZONTAL.getRandomDirection(random));
            for (int i = 0; i < height-2; i++)
            {
                setBlockCheck(level, mutablePos);
                mutablePos.move(0, 1, 0);
            }
        }
        else
        {
            // The impact cell and the one beneath it; the lower one is often solid and then stays
            // unchanged.
            mutablePos.set(pos);
            setBlockCheck(level, mutablePos);
            mutablePos.move(0, -1, 0);
            setBlockCheck(level, mutablePos);
        }
    }

    public void setBlockCheck(Level level, BlockPos pos)
    {
        // Writes only into empty cells, or replaceable ones without lava; each write rolls a new
        // block from getRandomRock.
        if (level.isEmptyBlock(pos) || (level.getBlockState(pos).canBeReplaced() && !TFCVHelpers.isLavaAt(level, pos)))
        {
            level.setBlockAndUpdate(pos, getRandomRock());
        }
    }

    public BlockState getRandomRock()
    {
        // Cobble of the bomb's rock is the result unless a roll below replaces it.
        BlockState placedBlock = rock.getBlock(Rock.BlockType.COBBLE).get().defaultBlockState();
        // The ore path runs with the config toggle on and a 1-in-pyroclasticBombOreChance roll.
        if (Config.COMMON.togglePyroclasticBombOre.get() && random.nextInt(Config.COMMON.pyroclasticBombOreChance.get())
                == 0)
        {
            List<RegistryOre> ores = OreRegistryHelper.getAllOreValues();
            Ore.Grade[] grades = Ore.Grade.values();

            // Picks an ore and a grade independently and uniformly.
            RegistryOre ore = ores.get(random.nextInt(ores.size()));
            Ore.Grade grade = grades[random.nextInt(grades.length)];

            if (ore.isGraded())
            {
                // Looks up a block tagged as ore whose id matches the lower-case grade name and
                // the rock's serialized name.
                List<String> filterNames = new ArrayList<>(List.of(grade.name().toLowerCase(Locale.ROOT), rock.getSerializedName()));
                Optional<Block> maybeBlock = TFCVHelpers.getOreBlock(ore, Tags.Blocks.ORES, filterNames, true, false);
                if (maybeBlock.isPresent())
                {
                    placedBlock = maybeBlock.get().defaultBlockState();
                }
                else
                {
                    // Falls back to TFC's rock to ore to grade block map; any missing step leaves
                    // the result empty, keeping the cobble.
                    maybeBlock = Optional.ofNullable(TFCBlocks.GRADED_ORES.get(rock)).map(map -> map.get(ore)).map(m -> m.get(grade)).map(supplier -> supplier != null ? supplier.get() : null).filter(Objects::nonNull);
                    if (maybeBlock.isPresent())
                    {
                        placedBlock = maybeBlock.get().defaultBlockState();
                    }
                }
            }

            // For extrusive igneous rock, 1 in 10 of ore rolls give obsidian, and 1 in 10 of those
            // crying obsidian (1 in 100 overall); this returns early, so the magma roll is
            // skipped.
            if (rock.category().equals(RockCategory.IGNEOUS_EXTRUSIVE) && random.nextInt(10) == 0)
            {
                placedBlock = Blocks.OBSIDIAN.defaultBlockState();
                if (random.nextInt(10) == 0)
                {
                    placedBlock = Blocks.CRYING_OBSIDIAN.defaultBlockState();
                }
                return placedBlock;
            }
        }

        // A separate 1-in-10 roll turns any igneous result, ore included, into that rock's magma
        // block.
        if (random.nextInt(10) == 0 && (rock.category() == RockCategory.IGNEOUS_EXTRUSIVE || rock.category() == RockCategory.IGNEOUS_INTRUSIVE))
        {
            placedBlock = TFCBlocks.MAGMA_BLOCKS.get(rock).get().defaultBlockState();
        }

        return placedBlock;
    }

}
