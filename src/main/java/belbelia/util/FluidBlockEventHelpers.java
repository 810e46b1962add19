package belbelia.util;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.blocks.DirectionPropertyBlock;
import net.dries007.tfc.common.blocks.HotWaterBlock;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.capabilities.ItemCapabilities;
import net.dries007.tfc.common.items.FluidContainerItem;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.calendar.Calendars;
import net.dries007.tfc.util.registry.RegistryRock;
import net.dries007.tfc.world.noise.OpenSimplex2D;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import belbelia.client.particles.TFCVParticles;
import belbelia.common.TFCVTags;
import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.blocks.rock.MineralSheetBlock;
import belbelia.common.entities.PyroclasticBomb;
import belbelia.config.Config;
import belbelia.util.regions.ItemRegionHelper;
import belbelia.util.regions.RockRegionHelper;

/**
 * Unified fluid-related block and entity interactions for lava and hot springs.
 */
public class FluidBlockEventHelpers {


    /**
     * Gathers all tremor-related data for a position into a single object.
     */
    public record TremorData(TremorEvent tremor, double local, double intensity,
                             double tremorIntensity) {
    }

    /**
     * Determines tremor info at a position and computes intensity values.
     */
    public static TremorData computeTremorData(ServerLevel server, BlockPos pos) {
        TremorEvent tremor = TremorEvent.getClosestTremorAt(server, pos);
        float local = 0f;
        double intensity = 0;
        double tremorIntensity = 10;
        if (tremor != null) {
            local = TremorEvent.getLocalIntensity(tremor, server, pos);
            // The ratio is clamped to 0..1, so tremorIntensity ranges from 10 to 260. For example,
            // local at half the peak gives 10 + 125 = 135. With no tremor, the defaults of 0, 0
            // and 10 are returned.
            intensity = Mth.clamp(local / tremor.peak, 0, 1);
            tremorIntensity += intensity * 250;
        }
        return new TremorData(tremor, local, intensity, tremorIntensity);
    }




    /**  Handles random tick events for liquid blocks. Routes to lava or hot spring handling as appropriate.

     */
    public static void handleLiquidRandomTick(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        FluidState fluid = level.getFluidState(pos);

        // Lava is checked first, so the hot-water branch only sees non-lava fluids.
        if (TFCVHelpers.isLava(fluid)) {
            handleLavaRandomTick(level, pos, fluid, random);
        } else if (state.getBlock() instanceof HotWaterBlock) {
            handleHotSpringRandomTick(level, pos, state, random);
        }
    }

    /**
     * Handles random tick events for lava blocks.
     * Checks for mineral sheet generation and spawns volcanic bombs during tremors.
     */
    public static void handleLavaRandomTick(ServerLevel level, BlockPos pos, FluidState fluidState, RandomSource random) {
        TremorData tremorData = computeTremorData(level, pos);
        // attempt to generate mineral sheet
        if (tremorData.tremor == null || tremorData.tremor.centerSurface == null) {
            return;
        }

        if (Config.COMMON.shouldLavaDepositMinerals.get()) {
            tryPlaceMineralSheet(level, pos, fluidState, random, tremorData.tremorIntensity, true, Config.COMMON.mineralGenFrequencyLava.get());
        }
        // attempt to spawn a volcanic bomb on the overworld
        trySpawnOverworldBombs(level, pos, fluidState, random, tremorData);
        // attempt to spawn a volcanic bomb on the nether
        trySpawnNetherBombs(level, pos, fluidState, random, tremorData);
    }

    /**
     * Handles random tick events for hot spring blocks.
     * Checks for mineral sheet generation.
     */
    public static void handleHotSpringRandomTick(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        FluidState fluid = level.getFluidState(pos);

        // Only source blocks deposit. The fixed intensity of 0.2 means tremors do not affect hot
        // spring sheets.
        if (!fluid.isSource()) {
            return;
        }
        // attempt to generate mineral sheet
        if (Config.COMMON.shouldHotSpringsDepositMinerals.get()) {
            tryPlaceMineralSheet(level, pos, fluid, random, 0.2, false, Config.COMMON.mineralGenFrequencyHotSpring.get());
        }
    }

    // ============================================================
    // MINERAL SHEET GENERATION - COMMON HELPERS
    // ============================================================

    // TODO Cache instance
    /**
     * Returns the noise function for determining valid locations to generate mineral sheets.
     * @param level the level we're looking at
     * @return an OpenSimplex2D instance to calculate the mineral sheet noise.
     */
    public static OpenSimplex2D mineralNoise(ServerLevel level) {
        // The fixed offset keeps this pattern separate from other noise built on the world seed.
        // The 1/25 spread makes the score change slowly over tens of blocks.
        return new OpenSimplex2D(level.getSeed() + 912341L).octaves(3).spread(1 / 25f);
    }


    /**
     * Computes the score that a position in the world will have for containing a new mineral sheet.
     * @param level the level containing the position
     * @param pos the singular position the score is checked at
     * @param intensity the tremor intensity of the position
     * @return the score (a value to check to see if it meets a threshold value)
     */
    public static double computeMineralScore(ServerLevel level, BlockPos pos, double intensity) {
        double n = mineralNoise(level).noise(pos.getX(), pos.getZ());
        double rockFactor = TFCVHelpers.getIntensityFactor(level, pos);
        double biomeFactor = TremorEvent.getVolcanoNoise(level, pos) > 0.9 ? 1.5 : 1.0;
        double tremorFactor = 1.0 + intensity * 0.01;
        return n * rockFactor * biomeFactor * tremorFactor;
    }

    /**
     * Attempts to place or reinforce a mineral sheet at a location near the fluid source.
     * Uses noise-based scoring to determine whether minerals generate.
     *
     * @param level the server level
     * @param pos the fluid position
     * @param fluidState the fluid state
     * @param random the random source
     * @param intensity the calculated tremor intensity
     * @param forLava whether this is from lava (true) or hot springs (false)
     * @param chance the chance that the sheet generates, used to control the frequency for how often it appears
     */
    public static void tryPlaceMineralSheet(ServerLevel level, BlockPos pos, FluidState fluidState,
                                             RandomSource random, double intensity, boolean forLava, double chance) {
        if (random.nextDouble() > chance) return;

        double score = computeMineralScore(level, pos, intensity);

        // For lava, the intensity passed in is tremorIntensity, so tremorFactor is 1.1 to 3.6. Hot
        // springs pass 0.2, giving about 1.002. Example: noise 0.5, rockFactor 1, biomeFactor 1.5
        // and tremorFactor 1.1 score 0.825, which passes.
        if (score <= 0.65) return;

        BlockState state = level.getBlockState(pos);
        // The property is tested first because getValue throws for a state that lacks it. Only
        // fluid blocks still marked NATURAL seed sheets.
        if (!state.hasProperty(TFCVBlockStateProperties.NATURAL)) return;
        if (!state.getValue(TFCVBlockStateProperties.NATURAL)) return;
        // Each axis offset is -3..3, giving a 7x7x7 cube centred on the fluid.
        BlockPos genPos = pos.offset(random.nextInt(7)-3, random.nextInt(7)-3, random.nextInt(7)-3);
        BlockState stateAt = level.getBlockState(genPos);

        // face points from genPos toward the supporting block. The sheet records that side, and
        // the support must be sturdy on its side facing back toward genPos.
        Direction face = Direction.getRandom(random);
        Direction sheetFace = face.getOpposite();
        BooleanProperty dirProp = DirectionPropertyBlock.getProperty(face);

        BlockPos adjPos = genPos.relative(face);
        BlockState adjState = level.getBlockState(adjPos);
        boolean sturdy = adjState.isFaceSturdy(level, adjPos, sheetFace);

        ItemStack item = forLava ?
                new ItemStack(ItemRegionHelper.getLavaItem(genPos)) :
                new ItemStack(ItemRegionHelper.getHotSpringsItem(genPos));

        // An existing sheet only gains a side that is not already set. A new sheet is placed only
        // into a replaceable, non-liquid block, so the fluid itself is never overwritten.
        if (Helpers.isBlock(stateAt, TFCVBlocks.MINERAL_SHEET.get())) {
            if (!stateAt.getValue(dirProp) && sturdy) {
                MineralSheetBlock.addSheet(level, genPos, stateAt, face, item);
            }
        } else if (stateAt.canBeReplaced() && !stateAt.liquid() && sturdy) {
            BlockState placing = TFCVBlocks.MINERAL_SHEET.get().defaultBlockState().setValue(dirProp, true);
            MineralSheetBlock.addSheet(level, genPos, placing, face, item);
        }
    }

    // ============================================================
    // PYROCLASTIC BOMB SPAWNING
    // ============================================================

    public static void trySpawnOverworldBombs(ServerLevel server, BlockPos pos, FluidState state, RandomSource random, TremorData tremorData) {
        if (server.dimension() != Level.OVERWORLD) return;
        if (!Config.COMMON.togglePyroclasticBombs.get()) return;
        // Must be near a tremor center
        if (tremorData.tremor().centerSurface.distSqr(pos) > 5) {
            return;
        }
        // The seed is the int product x * z, so the threshold and chance draws below are the same
        // every tick for a column. Any column with x or z equal to 0 shares seed 0, and large
        // products wrap before widening to long.
        RandomSource seededRandom = RandomSource.create(pos.getX() * pos.getZ());

        // Tremor intensity check
        double tremorIntensity = tremorData.tremorIntensity();
        double rockFactor = TFCVHelpers.getIntensityFactor(server, pos);
        double extraFactor = TFCVHelpers.replenishmentFactor(server, pos) * 3.5;
        // nextInt(8) gives 0 to 7, so with rockFactor 1 the bar is 155 to 162. Since
        // tremorIntensity is 10 + 250 * intensity, this needs intensity of about 0.58 or more.
        boolean tremorHighEnough = tremorIntensity >= 155 + seededRandom.nextInt(8) * rockFactor;
        if (tremorHighEnough) {
            // location and time check
            double volcanoNoise = TremorEvent.getVolcanoNoise(server, pos);
            if (volcanoNoise <= 0.9) return;
            // primary bomb spawn
            int attempts = 1 + random.nextInt(4) * (int) extraFactor;
            for (int i = 0; i < attempts; i++) {
                // Example: tremorIntensity 200 scales to 3. With extraFactor 3.5 the product can
                // reach 10.5, so rockFactor 1 passes for draws of about 0.095 and up. An
                // extraFactor of 0 cannot pass while rockFactor is positive.
                boolean passesChance = seededRandom.nextDouble() * (tremorIntensity * 0.015) * extraFactor >= rockFactor;
                if (passesChance && isAcceptableBombLocation(server, pos, 2)) {
                    RegistryRock rock = RockRegionHelper.getRegions().getExtrusiveRockAt(pos);


                    double lavaSurfaceY = findFluidSurfaceY(server, pos);
                    // Flooring a full surface at y + 1 lands on the block above the lava, and the
                    // bomb then spawns one block higher than that.
                    BlockPos spawnPos = new BlockPos(pos.getX(), Mth.floor(lavaSurfaceY), pos.getZ());

                    spawnPrimaryOverworldBomb(server, spawnPos, random, rock);
                    // Only the first passing attempt spawns, so the Overworld gets at most one
                    // bomb per random tick. The Nether loop has no break and can spawn one bomb
                    // per passing attempt.
                    break;
                }
            }
        }
    }

    /**
     * Checks if there is lava within the given horizontal radius of the position.
     */
    public static boolean isAcceptableBombLocation(ServerLevel server, BlockPos pos, int radius) {
        // Only straight lines along the four horizontal directions are scanned, not the whole
        // square. Distance 0 is the position itself.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            for (int dist = 0; dist <= radius; dist++) {
                BlockPos p = pos.relative(dir, dist);
                if (TFCVHelpers.isLavaAt(server, p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Spawns a primary volcanic bomb entity above the lava surface.
     */
    public static void spawnPrimaryOverworldBomb(ServerLevel server, BlockPos pos, RandomSource random, RegistryRock scoria) {
        // Bombs spawn only within 16 blocks below the surface heightmap or higher. Deep lava hit
        // by an item still plays the sound and particles from triggerLavaBombReaction, but no bomb
        // appears.
        boolean heightOK = pos.getY() >= server.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos).getY() - 16;
        if (!heightOK) return;

        Level.ExplosionInteraction destroyMode =
                Config.COMMON.togglePyroclasticBombsExplode.get()
                        ? Level.ExplosionInteraction.TNT
                        : Level.ExplosionInteraction.NONE;

        PyroclasticBomb bomb = new PyroclasticBomb(
                server,
                pos.getX() + 0.5,
                pos.getY() + 1,
                pos.getZ() + 0.5,
                ParticleTypes.LARGE_SMOKE,
                TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(),
                Config.COMMON.pyroclasticBombExplosionRadius.get(),
                destroyMode,
                random.nextBoolean(),
                true,
                scoria
        );

        bomb.setFuse(3000);
        applyInitialVelocity(bomb, random);

        server.addFreshEntity(bomb);
        server.playSound(null, bomb.getX(), bomb.getY(), bomb.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.AMBIENT,
                1 + random.nextFloat(), 1 + random.nextFloat() * 0.3f);

        // This keeps players within 256 blocks, the same as distanceToSqr below 65536.
        for (ServerPlayer player : server.getPlayers(p -> Math.sqrt(p.distanceToSqr(bomb)) < 256)) {
            TFCVHelpers.sendParticles(server, player, bomb.getExplosionParticles(), bomb.getX(), bomb.getY(), bomb.getZ());
        }
    }

    // =======NETHER BOMB SPAWNING=======

    public static void trySpawnNetherBombs(ServerLevel server, BlockPos pos, FluidState state, RandomSource random, TremorData tremorData) {
        if (server.dimension() != Level.NETHER) return;
        if (!Config.COMMON.togglePyroclasticBombs.get()) return;
        if (!Config.COMMON.toggleNetherTremor.get()) return;
        // Must be near a tremor center
        if (tremorData.tremor().centerSurface.distSqr(pos) > 7) {
            return;
        }
        RandomSource seededRandom = RandomSource.create(pos.getX() * pos.getZ());

        // Tremor intensity check
        boolean tremorHighEnough = tremorData.tremorIntensity() >= 170 + seededRandom.nextInt(50);
        if (tremorHighEnough) {
            // location and time check
            boolean noiseHighEnough = TFCVHelpers.wideNoise(Calendars.get(server).getCalendarYear(), 0, 97).noise(pos.getX(), pos.getZ()) > 120;
            if (!noiseHighEnough) return;

            // seededRandom is rebuilt from the same seed on every call, so its draws repeat for a
            // column. This 1-in-400 test gives the same answer every tick at a given x and z, so
            // only a fixed subset of columns can ever spawn Nether bombs.
            if (seededRandom.nextInt(400) != 0) return;

            // primary bomb spawn
            int attempts = 1 + seededRandom.nextInt(5);
            for (int i = 0; i < attempts; i++) {
                boolean passesChance = seededRandom.nextInt(500) <= tremorData.tremorIntensity * 0.5;
                if (passesChance && isAcceptableBombLocation(server, pos, 6)) {
                    double lavaSurfaceY = findFluidSurfaceY(server, pos);
                    BlockPos spawnPos = new BlockPos(pos.getX(), Mth.floor(lavaSurfaceY), pos.getZ());

                    spawnPrimaryNetherBomb(server, spawnPos, random);
                }
            }
        }
    }

    /**
     * Spawns a primary volcanic bomb entity above the lava surface.
     */
    public static void spawnPrimaryNetherBomb(ServerLevel server, BlockPos pos, RandomSource random) {
        Level.ExplosionInteraction destroyMode =
                Config.COMMON.togglePyroclasticBombsExplode.get()
                        ? Level.ExplosionInteraction.TNT
                        : Level.ExplosionInteraction.NONE;

        PyroclasticBomb bomb = new PyroclasticBomb(
                server,
                pos.getX() + 0.5,
                pos.getY() + 1,
                pos.getZ() + 0.5,
                ParticleTypes.LARGE_SMOKE,
                TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(),
                Config.COMMON.pyroclasticBombExplosionRadius.get(),
                destroyMode,
                random.nextBoolean(),
                true,
                Rock.BASALT
        );

        bomb.setFuse(3000);
        applyInitialVelocity(bomb, random);

        server.addFreshEntity(bomb);
        server.playSound(null, bomb.getX(), bomb.getY(), bomb.getZ(),
                SoundEvents.GENERIC_EXPLODE, SoundSource.AMBIENT,
                1 + random.nextFloat(), 1 + random.nextFloat() * 0.3f);

        for (ServerPlayer player : server.getPlayers(p -> Math.sqrt(p.distanceToSqr(bomb)) < 256)) {
            TFCVHelpers.sendParticles(server, player, bomb.getExplosionParticles(), bomb.getX(), bomb.getY(), bomb.getZ());
        }
    }

    // =======MISC BOMB SPAWNING HELPERS=======

    /**
     * Gives volcanic bomb entity an initial launch velocity.
     * Uses a Gaussian distribution to determine launch angle.
     */
    public static void applyInitialVelocity(Entity entity, RandomSource random) {
        // The multiplier is uniform in 0..3.5, so launch speed runs from 0 to 3.5 blocks per tick.
        applyInitialVelocity(entity, random, 1.0, random.nextDouble() * 3.5, 30, 80);
    }
    // Edit initial velocity values to change bomb launch behavior
    public static void applyInitialVelocity(Entity entity, RandomSource random, double baseSpeed, double multiplier, double minAngle, double maxAngle) {

        // The Gaussian is clamped to -1..1, so about a sixth of draws land on each end angle. g =
        // -1 gives maxAngle, 0 gives the midpoint, for example 55 degrees, and 1 gives minAngle.
        double g = Mth.clamp(random.nextGaussian(), -1, 1);
        double angleDeg = maxAngle - (g + 1) * 0.5 * (maxAngle - minAngle);
        double angleRad = Math.toRadians(angleDeg);
        double azimuth = random.nextDouble() * 2 * Math.PI;

        double speed = baseSpeed * multiplier;
        // Speed is split by elevation angle. For example, speed 2 at 60 degrees gives a vertical
        // speed of about 1.73 and a horizontal speed of 1.0, pointed along the azimuth.
        double vx = speed * Math.cos(angleRad) * Math.cos(azimuth);
        double vz = speed * Math.cos(angleRad) * Math.sin(azimuth);
        double vy = speed * Math.sin(angleRad);

        entity.setDeltaMovement(vx, vy, vz);
    }







    /**
     * Handles entity collision with liquid blocks. Processes items and projectiles.
     */
    public static void handleLiquidEntityInteraction(ServerLevel level, BlockPos pos, BlockState state, Entity entity) {
        FluidState fluid = level.getFluidState(pos);

        // This matches only the source lava type, so entities in flowing lava get no reaction
        // here, unlike the random-tick path.
        if (fluid.getType() == Fluids.LAVA) {
            handleLavaEntityInteraction(level, pos, fluid, entity);
        } else if (state.getBlock() instanceof HotWaterBlock) {
            handleHotSpringEntityInteraction(level, pos, state, entity);
        }
    }

    /**
     * Handles entity interaction with lava. Items may trigger volcanic bombs.
     */
    public static void handleLavaEntityInteraction(ServerLevel level, BlockPos pos, FluidState fluidState, Entity entity) {
        if (!TFCVHelpers.isLavaAt(level, pos)) return;

        if (entity instanceof ItemEntity itemEntity) {
            handleLavaItemEntity(level, pos, itemEntity);
        } else if (entity instanceof ThrowableItemProjectile projectile) {
            handleLavaProjectile(level, pos, projectile);
        }
    }

    /**
     * Handles item entities falling into lava.
     * Wet items or water-like fluid containers can trigger volcanic bomb eruptions.
     */
    public static void handleLavaItemEntity(ServerLevel level, BlockPos pos, ItemEntity itemEntity) {
        ItemStack stack = itemEntity.getItem();

        if (Config.COMMON.togglePyroclasticBombs.get()) {
            // Check for water-like fluids
            if (stack.getItem() instanceof FluidContainerItem) {
                IFluidHandlerItem handler = stack.getCapability(ItemCapabilities.FLUID);
                FluidStack fluid = handler.getFluidInTank(0);
                // Returning here skips the splash particles, so a bomb reaction replaces the
                // splash rather than adding to it.
                if (!fluid.isEmpty() && Helpers.isFluid(fluid.getFluid(), TFCTags.Fluids.WATER_LIKE)) {
                    triggerLavaBombReaction(level, pos);
                    return;
                }
            }
            // Check for wet items
            if (Helpers.isItem(stack, TFCVTags.Items.WET)) {
                triggerLavaBombReaction(level, pos);
                return;
            }
        }

        spawnLavaSplashParticles(level, pos, 4);
    }

    /**
     * Handles projectiles impacting lava. May trigger volcanic bomb eruptions.
     */
    public static void handleLavaProjectile(ServerLevel level, BlockPos pos, ThrowableItemProjectile projectile) {
        // Each projectile has a 1-in-6 chance to trigger a bomb reaction; otherwise it only
        // splashes.
        if (Config.COMMON.togglePyroclasticBombs.get() && level.getRandom().nextInt(6) == 0) {
            triggerLavaBombReaction(level, pos);
        } else {
            spawnLavaSplashParticles(level, pos, 6);
        }
    }

    /**
     * Handles entity interaction with hot springs. Spawns bubble particles.
     */
    public static void handleHotSpringEntityInteraction(ServerLevel level, BlockPos pos, BlockState state, Entity entity) {
        if (entity instanceof ItemEntity itemEntity) {
            handleHotSpringItemEntity(level, pos, itemEntity);
        } else if (entity instanceof ThrowableItemProjectile projectile) {
            handleHotSpringProjectile(level, pos, projectile);
        }
    }


    public static void handleHotSpringItemEntity(ServerLevel level, BlockPos pos, ItemEntity itemEntity) {
        spawnHotSpringParticles(level, pos, 4);
    }

    public static void handleHotSpringProjectile(ServerLevel level, BlockPos pos, ThrowableItemProjectile projectile) {
        spawnHotSpringParticles(level, pos, 6);
    }




    // ============================================================
    // LAVA SPLASH PARTICLES
    // ============================================================

    public static void spawnLavaSplashParticles(ServerLevel level, BlockPos pos, int count) {
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            double x = pos.getX() + 0.5 + random.nextGaussian() * 0.15;
            double y = pos.getY() + 1;
            double z = pos.getZ() + 0.5 + random.nextGaussian() * 0.15;
            level.sendParticles(ParticleTypes.LAVA, x, y, z, 1, 0, 0.001 + random.nextDouble() * 0.001, 0, 1);
        }
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                SoundEvents.LAVA_POP, SoundSource.AMBIENT,
                0.2f + random.nextFloat() * 0.2f, 0.6f + random.nextFloat() * 0.2f);
    }

    // ============================================================
    // HOT SPRING SPLASH PARTICLES
    // ============================================================

    public static void spawnHotSpringParticles(ServerLevel level, BlockPos pos, int count) {
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            double x = pos.getX() + 0.5 + random.nextGaussian() * 0.15;
            double y = pos.getY() + 1;
            double z = pos.getZ() + 0.5 + random.nextGaussian() * 0.15;
            SimpleParticleType particle = random.nextInt(2) == 0 ? ParticleTypes.BUBBLE_POP : ParticleTypes.SPLASH;
            level.sendParticles(particle, x, y, z, 1, 0,0.01 + random.nextDouble() * 0.05, 0, 1);
        }
        level.playSound(null, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                SoundEvents.BUBBLE_COLUMN_BUBBLE_POP, SoundSource.BLOCKS,
                0.2f + random.nextFloat() * 0.3f, 0.6f + random.nextFloat() * 0.2f);
    }

    // ============================================================
    // VOLCANIC BOMB EFFECTS
    // ============================================================

    public static void playBombExplosionSound(ServerLevel level, BlockPos pos) {
        RandomSource random = level.getRandom();
        // The difference of two floats lies in -1..1, so pitch falls between 0.14 and 0.42,
        // peaking at 0.28.
        level.playSound(null, pos.getX(), pos.getY(), pos.getZ(), SoundEvents.GENERIC_EXPLODE, SoundSource.AMBIENT, 4f, (0.4f + (random.nextFloat() - random.nextFloat()) * 0.2f) * 0.7f);
    }

    public static void spawnBombEmitterParticles(ServerLevel level, BlockPos pos) {
        level.sendParticles(TFCVParticles.PYROCLASTIC_BOMB_EMITTER.get(), pos.getX(), pos.getY(), pos.getZ(), 1, 1, 0, 0, 1);
    }

    /**
     * Triggers the reaction when lava is disturbed (e.g., items fall in).
     * Plays explosion sound, emitter particles, and spawns a volcanic bomb.
     */
    public static void triggerLavaBombReaction(ServerLevel level, BlockPos pos) {
        playBombExplosionSound(level, pos);
        spawnBombEmitterParticles(level, pos);

        RandomSource random = level.getRandom();
        RegistryRock rock =  TFCVHelpers.getRockTypeAtMantle(level, pos);
        // This always uses the Overworld spawner, whatever the dimension. It has no tremor or
        // dimension checks; callers gate it on togglePyroclasticBombs.
        spawnPrimaryOverworldBomb(level, pos, random, rock);
    }

    // ============================================================
    // LAVA SPREAD DELAY
    // ============================================================

    /**
     * Computes the spread delay when lava flows. Upward flow is intentionally slow.
     */
    public static int computeLavaSpreadDelay(Level level, BlockPos pos, FluidState currentState, FluidState newState) {
        int delay = TFCVHelpers.getTickDelay(level, pos);
        // Emptiness is checked first because reading FALLING from an empty fluid state throws.
        // Upward, non-falling spread is slowed in 3 of 4 cases, for example a delay of 10 becomes
        // 40.
        if (!currentState.isEmpty() && !newState.isEmpty() &&
                !currentState.getValue(FlowingFluid.FALLING) && !newState.getValue(FlowingFluid.FALLING) &&
                newState.getHeight(level, pos) > currentState.getHeight(level, pos) && level.getRandom().nextInt(4) != 0) {
            delay *= 4;
        }
        return delay;
    }


    /**
     * Returns the Y level of the highest fluid surface within two blocks above or below a position.
     * Accounts for partial fluid heights from {@link FluidState#getAmount}.
     *
     * @param level  the server level
     * @param center the block position to search around
     * @return the top Y coordinate of the fluid surface, or the position's Y if no fluid was found
     */
    public static double findFluidSurfaceY(ServerLevel level, BlockPos center) {
        int x = center.getX();
        int z = center.getZ();
        int baseY = center.getY();

        // Search a small vertical window for the highest fluid block
        double highest = Double.NEGATIVE_INFINITY;
        for (int dy = -2; dy <= 2; dy++) {
            int y = baseY + dy;
            BlockPos pos = new BlockPos(x, y, z);
            FluidState fluid = level.getFluidState(pos);
            if (fluid.isEmpty()) continue;

            int amount = fluid.getAmount(); // 1–8
            double height = amount / 8.0;
            // A full source at y reports y + 1, and amount 4 reports y + 0.5. The highest surface
            // in the five-block window wins, even if there is a gap below it.
            double surfaceY = y + height;
            if (surfaceY > highest) {
                highest = surfaceY;
            }
        }

        // Fallback: if nothing was found, use the block's Y
        if (highest == Double.NEGATIVE_INFINITY) {
            return baseY;
        }
        return highest;
    }

}
