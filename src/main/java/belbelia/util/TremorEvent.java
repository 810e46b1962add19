/*
 * Runs volcanic tremors on a server using TFC world generation. Volcano centers come from TFC's
 * centered-feature noise, region hotspots and a separate nether cinder noise, and are gathered per
 * dimension in VOLCANO_CENTERS. Each tick, tickLevel may start a TremorEvent at a center and store
 * it in ACTIVE, advances each event along a buildup, plateau and fade curve, and fires its side
 * effects: geysers, block collapses, smoke, plumes, pyroclastic flows, lightning and triggering of
 * neighbor volcanoes. Players get the strongest tremor at their position as a shake packet plus
 * throttled sounds. Events are written to TremorSavedData through toNBT, and two exporters draw
 * debug PNG maps on background threads.
 */
package belbelia.util;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.world.ChunkGeneratorExtension;
import net.dries007.tfc.world.Seed;
import net.dries007.tfc.world.biome.BiomeExtension;
import net.dries007.tfc.world.biome.TFCBiomes;
import net.dries007.tfc.world.chunkdata.ChunkDataGenerator;
import net.dries007.tfc.world.chunkdata.RegionChunkDataGenerator;
import net.dries007.tfc.world.region.Region;
import net.dries007.tfc.world.region.RegionGenerator;
import net.dries007.tfc.world.region.Units;
import net.dries007.tfc.world.volcano.CenteredFeatureNoise;
import net.dries007.tfc.world.volcano.CenteredFeatureNoiseSampler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import belbelia.BelbeLia;
import belbelia.client.TFCVSounds;
import belbelia.client.particles.PlumeOptions;
import belbelia.client.particles.VolcanoSmokeOptions;
import belbelia.common.entities.Geyser;
import belbelia.common.entities.PyroclasticFlow;
import belbelia.common.recipes.TFCVCollapseRecipe;
import belbelia.config.Config;
import belbelia.mixin.accessor.RegionChunkDataGeneratorAccessor;
import belbelia.network.ShakePacket;
import belbelia.util.noise.CinderFeatureNoise;

/**
 * One instance is one tremor at one volcano center. Its fields are public and mutable, and the
 * static tick and effect methods read and change them in place. The instances live in the static
 * ACTIVE map, keyed by dimension and then by center position.
 */
public class TremorEvent
{
    /**
     * Keyed by player UUID. Holds the game time at which playSound last played a tremor sound for
     * that player, and is used to throttle those sounds.
     */
    public static final Object2LongOpenHashMap<UUID> LAST_SOUND_TIME = new Object2LongOpenHashMap<>();
    /**
     * Keyed by a block position packed with BlockPos.asLong. Holds the game time of the last
     * bubbly lava-flow sound at that position, so playSoundLavaFlow can throttle it.
     */
    public static final Object2LongOpenHashMap<Long> LAST_LAVA_FLOW_BUBBLY_SOUND_TIME = new Object2LongOpenHashMap<>();
    /**
     * Works like the bubbly map, but for the windy lava-flow sound, which has its own shorter
     * throttle window.
     */
    public static final Object2LongOpenHashMap<Long> LAST_LAVA_FLOW_WINDY_SOUND_TIME = new Object2LongOpenHashMap<>();

    /**
     * Makes a missing key read as -1. playSound and playSoundLavaFlow treat -1 as "never played",
     * so the first sound for a new player or position always passes the throttle.
     */
    static
    {
        LAST_SOUND_TIME.defaultReturnValue(-1);
        LAST_LAVA_FLOW_BUBBLY_SOUND_TIME.defaultReturnValue(-1);
        LAST_LAVA_FLOW_WINDY_SOUND_TIME.defaultReturnValue(-1);
    }

    /**
     * Maps dimension to center position to the running event there. The inner key is the same
     * BlockPos as the event's VolcanoInfo.pos(). tickLevel creates the inner map on first use and
     * adds and removes events only after its own loop has finished. These are plain hash maps, so
     * exportTremorIntensityMapAsync copies the inner map before it hands it to another thread.
     */
    public static final Object2ObjectOpenHashMap<ResourceKey<Level>, Object2ObjectOpenHashMap<BlockPos, TremorEvent>> ACTIVE = new Object2ObjectOpenHashMap<>();
    /**
     * Holds every known volcano center per dimension. discoverVolcanoCenter and
     * discoverVolcanoCenterNether create each set with ConcurrentHashMap.newKeySet and add to it.
     * The set compares VolcanoInfo records by value, so finding the same center again adds
     * nothing.
     */
    public static final Object2ObjectOpenHashMap<ResourceKey<Level>, Set<VolcanoInfo>> VOLCANO_CENTERS = new Object2ObjectOpenHashMap<>();

    /**
     * False until tickLevel first meets the event in ACTIVE. create leaves id, center and
     * centerSurface unset, and tickLevel fills them on that first tick. Events loaded from NBT
     * with this flag set keep their stored values.
     */
    public boolean hasInitialized;
    public UUID id;
    public BlockPos center;
    public BlockPos centerSurface;
    public VolcanoInfo info;

    /**
     * time counts tickLevel calls since the event was put in ACTIVE. buildup, plateau and fade are
     * the phase lengths in those same units. The event ends once time reaches their sum.
     */
    public int time;
    public int buildup;
    public int plateau;
    public int fade;

    /**
     * The highest base intensity, in the same units as the maxTremorIntensity config value. create
     * and createWithPeak clamp it to the range from 0.01 up to that maximum.
     */
    public float peak;

    /**
     * Falloff radii in blocks, measured from the center after the overworld center buffer has been
     * taken off. Full strength holds up to innerRadius, and the strength reaches zero at
     * outerRadius. Both stay 0 for dimensions create does not handle.
     */
    public int innerRadius;
    public int outerRadius;

    // === Lava Eruption State ===
    public int currentLavaHeight;
    /**
     * Eruption lava state. In this class only create sets it, and toNBT/fromNBT carry it.
     */
    public int lastLavaUpdateTime;
    public float currentFluidLevel;
    public float currentLavaRadius;

    /**
     * A per-tick probability, rolled in create from the cube of the normalized peak.
     * tryTriggerBlockCollapses compares a random float against it before doing any sampling.
     */
    public float collapseTriggerChance;

    /**
     * A one-shot latch. maybeTriggerNeighborVolcanoes sets it only when a neighbor is actually
     * returned, so each event starts at most one neighbor.
     */
    public boolean hasTriggeredNeighbors;
    /**
     * Set only in the overworld branch of create, and only for strong peaks.
     * trySpawnSurfaceLightning returns at once when it is false.
     */
    public boolean canCauseLightning;

    // Cache
    public Boolean isWaterLogged;
    /**
     * These are three-state caches: null means the area has not been scanned yet. The scan methods
     * store their first answer here and return it on every later call, whatever radius is passed.
     * The values are saved to NBT only when they are set.
     */
    public Boolean hasLava;
    public Boolean hasBasalt;
    public Boolean basaltCountsAsLava;

    /**
     * Set the first time trySpawnSurfaceSmoke passes all of its gates. It gates
     * trySpawnPyroclasticFlow and makes later eruption sounds rare.
     */
    public boolean hasErupted;
    public boolean hasSpawnedPyroclasticFlow;
    /**
     * plumeStart is the event time at which plumes may begin. plumeLifetime counts the remaining
     * trySpawnPlume calls that get past its gates; it does not count ticks. Both stay 0 unless the
     * fast-onset roll in create succeeds in the overworld.
     */
    public int plumeStart;
    public int plumeLifetime;

    /**
     * This is 0 for events create made in a dimension it has no settings for. tickLevel drops such
     * events instead of storing them.
     */
    public int totalDuration()
    {
        return buildup + plateau + fade;
    }

    /**
     * A cubic ease-in over the buildup, then the flat peak over the plateau, then a cubic ease-out
     * over the fade, then 0. Example with peak 8 and buildup 1000: at time 500, t is 0.5 and the
     * result is 8 × 0.125 = 1.0. Halfway through the fade the result is 8 × (1 − 0.125) = 7.0. The
     * checks against zero-length phases skip those phases and avoid dividing by zero.
     */
    public float getBaseIntensity()
    {
        if (buildup > 0 && time < buildup)
        {
            float t = (float) time / (float) buildup;
            return peak * (t * t * t);
        }
        else
        {
            // t becomes the time since the plateau started.
            int t = time - buildup;
            if (plateau > 0 && t < plateau)
            {
                return peak;
            }
            else
            {
                // t becomes the time since the fade started.
                t -= plateau;
                if (fade > 0 && t < fade)
                {
                    float fadeProgress = (float) t / (float) fade;
                    return peak * (1.0F - fadeProgress * fadeProgress * fadeProgress);
                }
            }
        }
        // Reached once time is at or past totalDuration, or when every phase has length zero.
        return 0.0f;
    }

    /**
     * Gives one event's strength at pos. It multiplies the event's base intensity by the distance
     * falloff from computeVolcanoFactor, and only horizontal distance counts. The result is 0
     * before tickLevel has set the center, and 0 outside the outerRadius circle.
     */
    public static float getLocalIntensity(TremorEvent e, ServerLevel level, BlockPos pos)
    {
        float base = e.getBaseIntensity();
        if (base <= 0f) return 0f;

        BlockPos center = e.center;
        if (center == null) return 0f;

        double dx = pos.getX() - center.getX();
        double dz = pos.getZ() - center.getZ();

        double distSq = dx * dx + dz * dz;
        // Compares squared distances, so no square root is needed for the quick reject. The radius
        // is widened to double first so squaring it cannot overflow an int.
        double maxDistSq = (double) e.outerRadius * (double) e.outerRadius;

        if (distSq > maxDistSq) return 0f;

        // The factor works on the distance after the overworld buffer has been taken off, so it
        // can still be positive near the rim of the raw-distance circle.
        float factor = computeVolcanoFactor(level, pos, center, e);

        if (factor <= 0f) {
            return 0f;
        }

        float local = base * factor;

        return Math.max(local, 0F);
    }

    /**
     * Returns the largest local intensity over all events in the dimension; overlapping tremors
     * never add together. It reads each center from the map key rather than e.center, so it
     * already works for events that tickLevel has not initialized yet.
     */
    public static float getLocalTremorIntensity(ServerLevel level, BlockPos pos)
    {
        Object2ObjectOpenHashMap<BlockPos, TremorEvent> tremors = ACTIVE.get(level.dimension());
        if (tremors == null || tremors.isEmpty()) return 0f;

        float max = 0f;

        for (Object2ObjectMap.Entry<BlockPos, TremorEvent> entry : tremors.object2ObjectEntrySet())
        {
            BlockPos center = entry.getKey();
            if (center == null) continue;

            TremorEvent e = entry.getValue();

            float base = e.getBaseIntensity();
            if (base <= 0f) continue;

            double dx = pos.getX() - center.getX();
            double dz = pos.getZ() - center.getZ();
            double distSq = dx * dx + dz * dz;

            if (distSq > e.outerRadius * e.outerRadius) continue;

            float factor = computeVolcanoFactor(level, pos, center, e);
            if (factor <= 0f) continue;

            float local = base * factor;

            if (local > max)
            {
                max = local;
            }
        }

        return max;
    }

    public boolean isActive()
    {
        return time < totalDuration();
    }

    /**
     * Scores events the same way getLocalTremorIntensity does, but returns the winning event
     * instead of its value. On a tie, the first event found is kept. It skips events whose center
     * is still unset, so callers such as applyToPlayer can read centerSurface. It returns null
     * when no event gives a positive value at pos.
     */
    public static TremorEvent getStrongestTremorAt(ServerLevel level, BlockPos pos)
    {
        Object2ObjectOpenHashMap<BlockPos, TremorEvent> tremors = ACTIVE.get(level.dimension());
        if (tremors == null || tremors.isEmpty()) return null;

        TremorEvent bestEvent = null;
        float bestLocal = 0f;

        for (Object2ObjectMap.Entry<BlockPos, TremorEvent> entry : tremors.object2ObjectEntrySet())
        {
            BlockPos center = entry.getKey();
            TremorEvent e = entry.getValue();

            float base = e.getBaseIntensity();
            if (base <= 0f || e.center == null) continue;

            double dx = pos.getX() - center.getX();
            double dz = pos.getZ() - center.getZ();
            double distSq = dx * dx + dz * dz;

            if (distSq > e.outerRadius * e.outerRadius) continue;

            // === VOLCANO FACTOR ===
            float factor = computeVolcanoFactor(level, pos, center, e);
            if (factor <= 0f) continue;

            float local = base * factor;

            if (local > bestLocal)
            {
                bestLocal = local;
                bestEvent = e;
            }
        }

        return bestEvent;
    }

    /**
     * Returns the event with the nearest center, looking only at events that have positive base
     * intensity and lie within their outerRadius. Unlike the strongest-tremor search, it ignores
     * the volcano factor and does not check e.center.
     */
    public static TremorEvent getClosestTremorAt(ServerLevel level, BlockPos pos)
    {
        Object2ObjectOpenHashMap<BlockPos, TremorEvent> tremors = ACTIVE.get(level.dimension());
        if (tremors == null || tremors.isEmpty()) return null;

        TremorEvent closestEvent = null;
        double bestDistSq = Double.MAX_VALUE;

        for (Object2ObjectMap.Entry<BlockPos, TremorEvent> entry : tremors.object2ObjectEntrySet())
        {
            BlockPos center = entry.getKey();
            TremorEvent e = entry.getValue();

            if (e.getBaseIntensity() <= 0f) continue;

            double dx = pos.getX() - center.getX();
            double dz = pos.getZ() - center.getZ();
            double distSq = dx * dx + dz * dz;

            double maxDistSq = (double) e.outerRadius * (double) e.outerRadius;

            if (distSq > maxDistSq) continue;

            if (distSq < bestDistSq)
            {
                bestDistSq = distSq;
                closestEvent = e;
            }
        }

        return closestEvent;
    }

    /**
     * Rolls a new event with its timeline, peak, radii and derived chances. The center, id and
     * centerSurface are left for tickLevel to fill in. For any dimension other than the overworld,
     * or the nether with its toggle on, every phase and radius stays 0, so totalDuration is 0 and
     * tickLevel discards the event.
     */
    public static TremorEvent create(ResourceKey<Level> dim, RandomSource random, VolcanoInfo info)
    {
        final TremorEvent e = new TremorEvent();
        e.info = info;
        e.time = 0;
        e.buildup = 0;
        e.plateau = 0;
        e.fade = 0;
        e.peak = 0f;
        e.innerRadius = 0;
        e.outerRadius = 0;
        e.currentLavaHeight = 0;
        e.lastLavaUpdateTime = 0;
        e.currentFluidLevel = 0f;
        e.currentLavaRadius = 1.0f;
        e.hasTriggeredNeighbors = false;
        e.canCauseLightning = false;
        e.isWaterLogged = null;
        e.hasLava = null;
        e.hasBasalt = null;
        e.basaltCountsAsLava = null;
        e.hasErupted = false;
        e.hasSpawnedPyroclasticFlow = false;
        e.plumeStart = 0;
        e.plumeLifetime = 0;

        if (dim == Level.OVERWORLD)
        {
            // The phase lengths range over buildup 600 to 1799, plateau 1000 to 20199 and fade 800
            // to 7999.
            e.buildup = 600 + random.nextInt(1200);
            e.plateau = 1000 + random.nextInt(19200);
            e.fade = 800 + random.nextInt(7200);

            // 0.01 plus a uniform share of the maximum, so values above the maximum are possible
            // before the clamp. The clamp trims that top 0.01 slice back down to the maximum.
            e.peak = Mth.clamp(
                0.01f + (random.nextFloat() * Config.COMMON.maxTremorIntensity.get().floatValue()),
                0.01f,
                Config.COMMON.maxTremorIntensity.get().floatValue()
            );

            // innerRadius runs from 1 to the inner config value. outerRadius adds a random part
            // below the outer config value plus the whole inner config value, so it is always
            // larger than innerRadius. Example with configs 16 and 64: inner is 1 to 16 and outer
            // is inner + 16 + (0 to 63). nextInt requires both config values to be positive.
            e.innerRadius = 1 + random.nextInt(Config.COMMON.tremorInnerRadius.get());
            e.outerRadius = e.innerRadius + random.nextInt(Config.COMMON.tremorOuterRadius.get()) + Config.COMMON.tremorInnerRadius.get();

            // The 8.5 threshold is an absolute intensity, not a fraction of the maximum. If
            // maxTremorIntensity is below 8.5, lightning is never enabled; otherwise qualifying
            // events get a 1 in 10 roll.
            e.canCauseLightning = (e.peak >= 8.5f && random.nextInt(10) == 0);
        }
        else if (dim == Level.NETHER && Config.COMMON.toggleNetherTremor.get())
        {
            // Nether phases range over buildup 200 to 1399, plateau 800 to 19999 and fade 400 to
            // 7599. Nether events never enable lightning.
            e.buildup = 200 + random.nextInt(1200);
            e.plateau = 800 + random.nextInt(19200);
            e.fade = 400 + random.nextInt(7200);

            e.peak = Mth.clamp(
                0.01f + (random.nextFloat() * Config.COMMON.maxTremorIntensity.get().floatValue()),
                0.01f,
                Config.COMMON.maxTremorIntensity.get().floatValue()
            );

            e.innerRadius = 1 + random.nextInt(Config.COMMON.tremorInnerRadius.get());
            e.outerRadius = e.innerRadius + random.nextInt(Config.COMMON.tremorOuterRadius.get()) + Config.COMMON.tremorInnerRadius.get();
        }

        // The peak as a fraction of the maximum, from 0 to 1. It is 0 for dimensions without
        // settings, which makes both rolls below almost surely do nothing.
        float normalized = e.peak / Config.COMMON.maxTremorIntensity.get().floatValue();

        float baseChance = (float) Math.pow(normalized, 3);

        float randomFactor = 0.8f + random.nextFloat() * 0.4f;

        // The collapse chance is normalized³ times a factor from 0.8 to 1.2. Example: a normalized
        // peak of 0.5 gives 0.125, which becomes a chance between 0.10 and 0.15 per tick.
        e.collapseTriggerChance = Mth.clamp(baseChance * randomFactor, 0.0f, 1.0f);

        float t = normalized;
        float easeInQuint = t * t * t * t * t;
        // Mth.lerp(delta, start, end) here gives 0.15 + 0.85 × remapped, where remapped rises from
        // 0 to 1 as normalized⁵ goes from 0.7 to 1. Example: normalized 0.5 gives a quint of 0.031
        // and a probability of about 0.15. Normalized 1 gives a probability of 1, which after the
        // ±15% jitter and the clamp ends up between 0.85 and 1.
        float remapped = Mth.clamp((easeInQuint - 0.7f) / 0.3f, 0.0f, 1.0f);

        float probability = Mth.lerp(0.85f, 1.0f, remapped);

        probability = Math.max(probability, easeInQuint);
        probability *= 0.85f + random.nextFloat() * 0.3f;
        probability = Mth.clamp(probability, 0.0f, 1.0f);
        // A fast onset: the buildup shrinks by the factor (1 − normalized⁵). Example with buildup
        // 1000 and normalized 0.9: the quint is 0.59, so buildup becomes 409. In the overworld the
        // plume then starts at 286 and, with a plateau of 8000, lasts 2000 plume calls. At a full
        // peak the buildup drops to 0.
        if (random.nextFloat() < probability)
        {
            e.buildup = (int) (e.buildup * (1f - easeInQuint));
            if (dim == Level.OVERWORLD)
            {
                e.plumeStart = (int) (e.buildup * 0.7f);
                e.plumeLifetime = (int) (e.plateau * 0.25f);
            }
        }

        return e;
    }

    /**
     * Rolls a whole event with a fresh RandomSource and then overwrites only the peak. The
     * collapse chance, lightning flag, radii and fast-onset changes were all rolled from the
     * discarded random peak, and they stay as they were.
     */
    public static TremorEvent createWithPeak(ResourceKey<Level> dim, float peak, VolcanoInfo info)
    {
        final TremorEvent e = create(dim, RandomSource.create(), info);

        final float max = Config.COMMON.maxTremorIntensity.get().floatValue();

        e.peak = Mth.clamp(peak, 0.01f, max);
        return e;
    }

    /**
     * Builds a name-based (MD5, type 3) UUID from the dimension id and the center coordinates. The
     * same center in the same dimension always gets the same id, including after a restart.
     */
    public static UUID generateId(ResourceKey<Level> dimension, BlockPos center)
    {
        String key = dimension.location().toString() + "|" + center.getX() + "," + center.getY() + "," + center.getZ();
        return UUID.nameUUIDFromBytes(key.getBytes());
    }

    /**
     * A linear scan over the dimension's events. It returns null when the dimension has no map or
     * no event matches. Events that tickLevel has not initialized yet have a null id and never
     * match.
     */
    public static TremorEvent getById(ResourceKey<Level> dim, UUID id)
    {
        var map = ACTIVE.get(dim);
        if (map == null) return null;

        for (var entry : map.object2ObjectEntrySet())
        {
            var e = entry.getValue();
            if (id.equals(e.id)) return e;
        }
        return null;
    }

    /**
     * Returns null unless the level's chunk generator is TFC's extension and its chunk data
     * generator is the region-based one. In that case the region generator is read through the
     * mixin accessor interface.
     */
    public static RegionGenerator getRegionGenerator(ServerLevel level)
    {
        if (level != null && level.getChunkSource().getGenerator() instanceof ChunkGeneratorExtension ex)
        {
            final ChunkDataGenerator dataGen = ex.chunkDataGenerator();
            if (dataGen instanceof RegionChunkDataGenerator)
            {
                final RegionChunkDataGeneratorAccessor accessor = (RegionChunkDataGeneratorAccessor) dataGen;
                return accessor.getRegionGenerator();
            }
            return null;
        }
        return null;
    }

    /**
     * Samples the hotspot-age noise at the block's center and truncates the value toward zero. The
     * values 1 to 4 are the ones getHotspotName and getHotspotId know.
     */
    public static int getHotspotType(RegionGenerator generator, ServerLevel level, BlockPos pos)
    {
        final double age = generator.hotSpotAgeNoise.noise(pos.getX() + 0.5, pos.getZ() + 0.5);
        return (int) age;
    }

    public static String getHotspotName(int hotSpotType)
    {
        return switch (hotSpotType) {
            case 1 -> "Shield Active";
            case 2 -> "Shield Dormant";
            case 3 -> "Shield Extinct";
            case 4 -> "Shield Ancient";
            default -> "None";
        };
    }

    public static String getHotspotId(int hotSpotType)
    {
        return switch (hotSpotType) {
            case 1 -> "shield_active";
            case 2 -> "shield_dormant";
            case 3 -> "shield_extinct";
            case 4 -> "shield_ancient";
            default -> "none";
        };
    }

    /**
     * Finds the region that contains the chunk's middle grid cell. Each point in it with a
     * non-zero hotSpotAge becomes a center at y 0, converted from grid to block coordinates. The
     * whole region is returned, so every chunk in the same region reports the same centers, and
     * the set in VOLCANO_CENTERS removes the repeats.
     */
    public static List<VolcanoInfo> getHotspotCenters(RegionGenerator generator, ChunkPos chunk)
    {
        final List<VolcanoInfo> centers = new ArrayList<>();
        final int gridX = Units.blockToGrid(chunk.getMiddleBlockX());
        final int gridZ = Units.blockToGrid(chunk.getMiddleBlockZ());

        final Region region = generator.getOrCreateRegion(gridX, gridZ);
        for (Region.Point p : region.points())
        {
            if (p.hotSpotAge != 0)
            {
                final int blockX = Units.gridToBlock(p.x);
                final int blockZ = Units.gridToBlock(p.z);
                final BlockPos pos = new BlockPos(blockX, 0, blockZ);
                // The record's id gets the lowercase hotspot id, and its type gets the display
                // name.
                centers.add(new VolcanoInfo(pos, getHotspotId(p.hotSpotAge), getHotspotName(p.hotSpotAge)));
            }
        }

        return centers;
    }

    /**
     * Turns a noise sampler and a position into an easing value for one volcano type.
     * getVolcanoNoise takes the largest of these values, and trySpawnGeyser compares one against
     * 0.95.
     */
    @FunctionalInterface
    interface VolcanoEasing
    {
        double apply(CenteredFeatureNoiseSampler noise, BlockPos pos, BiomeExtension ext);
    }

    /**
     * has reports whether the biome allows this type, factory builds the type's sampler from the
     * world seed, and easing reads that sampler at a position.
     */
    public record VolcanoType(
        String id,
        String name,
        BooleanSupplier has,
        Function<Seed, CenteredFeatureNoiseSampler> factory,
        VolcanoEasing easing
    ) {}

    /**
     * Builds a new list of four types in a fixed order on each call. The has suppliers are bound
     * to this ext, so they answer for that biome only. All four easings here call calculateEasing
     * with the biome's centered-feature frequency.
     */
    public static List<VolcanoType> getVolcanoTypes(BiomeExtension ext)
    {
        return List.of(
            new VolcanoType(
                "cinder",
                "Cinder Cone",
                ext::hasCinderCones,
                CenteredFeatureNoise::cinder,
                (noise, pos, e) -> noise.calculateEasing(pos.getX(), pos.getZ(), e.getCenteredFeatureFrequency())
            ),
            new VolcanoType(
                "strato",
                "Stratovolcano",
                ext::hasStratovolcanoes,
                CenteredFeatureNoise::stratovolcano,
                (noise, pos, e) -> noise.calculateEasing(pos.getX(), pos.getZ(), e.getCenteredFeatureFrequency())
            ),
            new VolcanoType(
                "tuff",
                "Tuff Ring",
                ext::hasTuffRings,
                CenteredFeatureNoise::tuffRing,
                (noise, pos, e) -> noise.calculateEasing(pos.getX(), pos.getZ(), e.getCenteredFeatureFrequency())
            ),
            new VolcanoType(
                "tuya",
                "Tuya",
                ext::hasTuyas,
                CenteredFeatureNoise::tuya,
                (noise, pos, e) -> noise.calculateEasing(pos.getX(), pos.getZ(), e.getCenteredFeatureFrequency())
            )
        );
    }

    /**
     * Matches on the full position, Y included, and returns the first record whose pos equals pos,
     * or null.
     */
    public static VolcanoInfo findVolcanoInfoAtPos(ServerLevel level, BlockPos pos)
    {
        for (VolcanoInfo info : VOLCANO_CENTERS.getOrDefault(level.dimension(), Set.of()))
        {
            if (info.pos().equals(pos))
            {
                return info;
            }
        }
        return null;
    }

    /**
     * Always 1 in the nether and 0 for biomes without a TFC extension. Otherwise it is the largest
     * easing over the volcano types the biome allows. Each call builds the samplers again from the
     * world seed.
     */
    public static double getVolcanoNoise(ServerLevel level, BlockPos pos)
    {
        if (level.dimension() == Level.NETHER)
        {
            return 1.0d;
        }

        final Biome biome = level.getBiome(pos).value();
        if (biome == null || !TFCBiomes.hasExtension(level, biome))
        {
            return 0.0d;
        }

        final BiomeExtension ext = TFCBiomes.getExtensionOrThrow(level, biome);
        final Seed seed = Seed.of(level.getSeed());

        double max = 0.0d;
        for (VolcanoType type : getVolcanoTypes(ext))
        {
            if (!type.has.getAsBoolean())
                continue;

            final CenteredFeatureNoiseSampler noise = type.factory.apply(seed);
            if (noise == null)
                continue;

            double easing = type.easing.apply(noise, pos, ext);
            if (easing > max)
                max = easing;
        }

        return max;
    }

    /**
     * Returns the biome's centered-feature frequency, or 0 when the biome has no TFC extension.
     */
    public static float getVolcanoRarity(ServerLevel level, BlockPos pos)
    {
        final Biome biome = level.getBiome(pos).value();
        if (!TFCBiomes.hasExtension(level, biome))
        {
            return 0.0f;
        }
        return TFCBiomes.getExtensionOrThrow(level, biome).getCenteredFeatureFrequency();
    }

    /**
     * Adds at most one center for each volcano type the biome allows, wherever that type's sampler
     * finds a center near samplePos. It then adds hotspot centers, which do not depend on the
     * biome. Noise centers store the type's id and display name.
     */
    public static List<VolcanoInfo> getVolcanoCenters(ServerLevel level, ChunkPos chunk, BlockPos samplePos, Biome biome)
    {
        final List<VolcanoInfo> centers = new ArrayList<>();
        if (biome != null && TFCBiomes.hasExtension(level, biome))
        {
            final BiomeExtension ext = TFCBiomes.getExtensionOrThrow(level, biome);
            final Seed seed = Seed.of(level.getSeed());

            for (VolcanoType type : getVolcanoTypes(ext))
            {
                if (!type.has.getAsBoolean())
                    continue;

                final CenteredFeatureNoiseSampler noise = type.factory.apply(seed);
                if (noise == null)
                    continue;

                final BlockPos center = noise.calculateCenter(samplePos, ext);
                if (center != null)
                {
                    centers.add(new VolcanoInfo(center, type.id, type.name));
                }
            }
        }

        // Add hotspot centers when a region generator is available
        final RegionGenerator generator = getRegionGenerator(level);
        // Without a TFC region generator, only the noise centers are returned.
        if (generator != null)
        {
            centers.addAll(getHotspotCenters(generator, chunk));
        }

        return centers;
    }

    /**
     * Samples the biome at the chunk's middle column at y 0 and records any centers found for this
     * dimension. When nothing is found, nothing is added, so a dimension gets no set until its
     * first center turns up.
     */
    public static void discoverVolcanoCenter(ServerLevel level, ChunkPos chunk)
    {
        final ResourceKey<Level> dim = level.dimension();
        if (dim == Level.NETHER)
        {
            // The nether uses its own cinder noise
            discoverVolcanoCenterNether(level, chunk);
            // The nether never reaches the biome-extension path below.
            return;
        }

        final BlockPos samplePos = chunk.getMiddleBlockPosition(0);
        final Biome biome = level.getBiome(samplePos).value();

        List<VolcanoInfo> centers = getVolcanoCenters(level, chunk, samplePos, biome);

        if (centers.isEmpty())
        {
            return;
        }

        VOLCANO_CENTERS.computeIfAbsent(dim, d -> ConcurrentHashMap.newKeySet()).addAll(centers);
    }

    public static void discoverVolcanoCenterNether(ServerLevel level, ChunkPos chunk)
    {
        final ResourceKey<Level> dim = level.dimension();
        // The nether check uses the chunk's middle column at y 0, and the noise frequency comes
        // from the biome holder found there.
        final BlockPos samplePos = chunk.getMiddleBlockPosition(0);
        final Holder<Biome> biome = level.getBiome(samplePos);
        if (biome == null)
        {
            return;
        }

        // Offsets the world seed by the dimension id's hash, so the nether pattern differs from
        // the overworld one and stays the same in every run.
        final CenteredFeatureNoiseSampler noise = CinderFeatureNoise.cinderNether(Seed.of(level.getSeed() + dim.location().hashCode()));
        // The sampler can be null, and in that case the chunk adds no center.
        if (noise == null)
        {
            return;
        }

        final BlockPos center = noise.calculateCenter(samplePos.getX(), samplePos.getY(), samplePos.getZ(), CinderFeatureNoise.getFrequency(biome));
        if (center == null)
        {
            return;
        }

        // All nether centers share the id "nether", so record equality between them depends only
        // on position.
        final VolcanoInfo info = new VolcanoInfo(center, "nether", "Nether");
        VOLCANO_CENTERS.computeIfAbsent(dim, d -> ConcurrentHashMap.newKeySet()).add(info);
    }

    /**
     * Returns the horizontal distance to the nearest known center, minus volcanoCenterBuffer.
     * Example: with a buffer of 8 and the nearest center 20 blocks away, the result is 12. It
     * returns 0 as soon as any center lies within the buffer, and positive infinity when the
     * dimension has no centers.
     */
    public static double getVolcanoCenterDistance(ServerLevel level, BlockPos pos)
    {
        final Set<VolcanoInfo> centers = VOLCANO_CENTERS.get(level.dimension());
        if (centers == null || centers.isEmpty())
        {
            return Double.POSITIVE_INFINITY;
        }

        double best = Double.POSITIVE_INFINITY;

        for (VolcanoInfo info : centers)
        {
            final BlockPos c = info.pos();
            if (c == null)
                continue;

            final double dx = pos.getX() - c.getX();
            final double dz = pos.getZ() - c.getZ();
            final double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist <= Config.COMMON.volcanoCenterBuffer.get())
            {
                return 0.0d;
            }
            if (dist < best)
            {
                best = dist;
            }
        }

        return best - Config.COMMON.volcanoCenterBuffer.get();
    }

    /**
     * In the overworld the factor is (1 − t)³, where t goes linearly from 0 at innerRadius to 1 at
     * outerRadius over the buffered distance. Example with inner 10, outer 50 and a distance of
     * 30: t is 0.5, so the factor is 0.125. Any distance at or inside innerRadius gives 1. A
     * distance beyond outerRadius gives 0.
     */
    public static float computeVolcanoFactor(ServerLevel level, BlockPos pos, BlockPos center, TremorEvent event)
    {
        if (level.dimension() != Level.OVERWORLD)
        {
            // Outside the overworld the factor is always full
            return 1.0f;
        }
        else
        {
            // The distance has the center buffer taken off, so everything within the buffer counts
            // as distance 0.
            final double dist = getVolcanoDistance(level, pos, center);
            if (!Double.isFinite(dist) || dist > (double) event.outerRadius)
            {
                return 0f;
            }

            float t = (float) ((dist - event.innerRadius) / (event.outerRadius - event.innerRadius));
            t = Mth.clamp(t, 0f, 1f);

            // 1 minus this cubic ease-out is simply (1 − t)³.
            float easeOut = 1f - (float) Math.pow(1f - t, 3);

            return 1f - easeOut;
        }
    }

    /**
     * The overworld distance subtracts volcanoCenterBuffer and never goes below 0. Example with a
     * buffer of 8: a raw distance of 5 gives 0, and a raw distance of 20 gives 12.
     */
    public static double getVolcanoDistance(ServerLevel level, BlockPos pos, BlockPos center)
    {
        if (level.dimension() != Level.OVERWORLD)
        {
            // Outside the overworld, plain horizontal distance without the center buffer
            final double dx = pos.getX() - center.getX();
            // Other dimensions use the raw horizontal distance.
            final double dz = pos.getZ() - center.getZ();
            return Math.sqrt(dx * dx + dz * dz);
        }
        else
        {
            final double dx = pos.getX() - center.getX();
            final double dz = pos.getZ() - center.getZ();
            final double dist = Math.sqrt(dx * dx + dz * dz);
            final double buffer = Config.COMMON.volcanoCenterBuffer.get();
            if (dist <= buffer)
            {
                return 0.0d;
            }
            return dist - buffer;
        }
    }

    /**
     * Ticks every loaded level once per call, in the order the server lists them.
     */
    public static void tickAll(MinecraftServer server)
    {
        for (ServerLevel level : server.getAllLevels())
        {
            tickLevel(level);
        }
    }

    /**
     * Does the same max-over-events computation as getLocalTremorIntensity, but over the map it is
     * given, so the exporter thread never reads ACTIVE. It still calls computeVolcanoFactor, which
     * reads the level's dimension and the config.
     */
    public static float computeLocalIntensityFromSnapshot(ServerLevel level, BlockPos pos, Object2ObjectOpenHashMap<BlockPos, TremorEvent> snapshot)
    {
        float max = 0f;

        for (Object2ObjectMap.Entry<BlockPos, TremorEvent> entry : snapshot.object2ObjectEntrySet())
        {
            BlockPos center = entry.getKey();
            if (center == null) continue;

            TremorEvent e = entry.getValue();

            float base = e.getBaseIntensity();
            if (base <= 0f) continue;

            double dx = pos.getX() - center.getX();
            double dz = pos.getZ() - center.getZ();
            double distSq = dx * dx + dz * dz;

            if (distSq > (double) e.outerRadius * (double) e.outerRadius) continue;

            float factor = computeVolcanoFactor(level, pos, center, e);
            if (factor <= 0f) continue;

            float local = base * factor;

            if (local > max)
            {
                max = local;
            }
        }

        return max;
    }

    /**
     * Advances one dimension by one step. It initializes and ages the running events, rolls new
     * events at idle centers, runs each running event's effects, applies the collected removals
     * and additions, updates the players, and finally copies the initialized events into saved
     * data. Additions are applied only after the loop, so a new event is first seen, and
     * initialized, on the next tick.
     */
    public static void tickLevel(ServerLevel level)
    {
        // Nothing happens while the world's game time is 20 or less.
        if (level.getGameTime() <= 20) return;

        final ResourceKey<Level> dim = level.dimension();
        final RandomSource random = level.getRandom();
        final Object2ObjectOpenHashMap<BlockPos, TremorEvent> tremors = ACTIVE.computeIfAbsent(dim, d -> new Object2ObjectOpenHashMap<>());

        final Set<VolcanoInfo> centersRaw = VOLCANO_CENTERS.get(dim);
        // Copies the center set into a list. The loop then works on a fixed list, and
        // centers.size() gives the count used in the roll below.
        final List<VolcanoInfo> centers = (centersRaw == null || centersRaw.isEmpty()) ? new ArrayList<>() : new ArrayList<>(centersRaw);
        final List<VolcanoInfo> toRemoveVolcanoes = new ArrayList<>();
        final List<VolcanoInfo> toAddVolcanoes = new ArrayList<>();

        for (VolcanoInfo info : centers)
        {
            final BlockPos center = info.pos();
            TremorEvent e = tremors.get(center);
            if (e != null)
            {
                // Fills in the fields create left empty, the first time the loop meets the event.
                // centerSurface comes from findSurfaceY, which scans the world at the center
                // column.
                if (!e.hasInitialized)
                {
                    e.info = info;
                    e.center = center;
                    e.id = generateId(dim, center);
                    e.centerSurface = center.atY(findSurfaceY(level, center));
                    e.hasInitialized = true;
                }
                // time is advanced before the activity check, so the event is removed on the tick
                // time reaches totalDuration, and it gets no effects on that tick.
                e.time++;
                if (!e.isActive())
                {
                    toRemoveVolcanoes.add(info);
                    continue;
                }
            }
            else
            {
                // Each idle center rolls 1 in tremorChance × (1 + N), where N is the number of
                // known centers. The rate for the whole dimension therefore stays close to 1 in
                // tremorChance. Example: with tremorChance 1000 and 9 centers, each center rolls 1
                // in 10000, which is about 9 in 10000 per tick overall.
                final int chance = Config.COMMON.tremorChance.get() * (1 + centers.size());
                if (random.nextInt(chance) == 0)
                {
                    toAddVolcanoes.add(info);
                }
                continue;
            }

            // The neighbor comes back as a position. Its VolcanoInfo is looked up in the copied
            // list so that it can be added like a normal roll.
            final BlockPos triggered = maybeTriggerNeighborVolcanoes(level, center, e, tremors, random);
            if (triggered != null)
            {
                for (VolcanoInfo vi : centers)
                {
                    if (vi.pos().equals(triggered))
                    {
                        toAddVolcanoes.add(vi);
                        break;
                    }
                }
            }

            // Each effect checks its own gates. The geyser and lightning use the surface center,
            // and collapses use the raw center.
            trySpawnGeyser(level, e.centerSurface, e);
            tryTriggerBlockCollapses(level, center, e);
            trySpawnSurfaceSmoke(e, level, random);
            trySpawnSurfaceLightning(e, level, e.centerSurface, random);
        }

        for (VolcanoInfo info : toRemoveVolcanoes)
        {
            tremors.remove(info.pos());
        }
        // The containsKey check keeps one event per center, for example when a center is both
        // rolled and triggered by a neighbor in the same tick. Zero-length events from dimensions
        // without settings are dropped here.
        for (VolcanoInfo info : toAddVolcanoes)
        {
            final BlockPos pos = info.pos();
            if (!tremors.containsKey(pos))
            {
                final TremorEvent created = create(dim, random, info);
                if (created.totalDuration() > 0)
                {
                    tremors.put(pos, created);
                }
            }
        }

        // Players are updated after the changes above. Events added this tick still have a null
        // center, so getStrongestTremorAt skips them.
        for (ServerPlayer player : level.players())
        {
            applyToPlayer(level, player);
        }

        // Only events whose center is set are copied into saved data, because toNBT reads center,
        // centerSurface and info. When the dimension has no events or no centers, nothing is
        // written to saved data this tick.
        if (!tremors.isEmpty() && centersRaw != null && !centersRaw.isEmpty())
        {
            final Object2ObjectOpenHashMap<BlockPos, TremorEvent> valid = new Object2ObjectOpenHashMap<>();
            tremors.object2ObjectEntrySet().stream()
                .filter(entry -> entry.getValue().center != null)
                .forEach(entry -> valid.put(entry.getKey(), entry.getValue()));

            if (!valid.isEmpty())
            {
                TremorSavedData data = TremorSavedData.get(level);
                data.active.put(level.dimension(), valid);
                data.volcanoInfo.put(level.dimension(), centersRaw);
                data.setDirty();
            }
        }
    }

    /**
     * Chooses at most one idle known center to start, at most once per event. The base intensity
     * must be above 0.60 in absolute units. The candidate must be in the same dimension, not
     * running, and within twice outerRadius by raw horizontal distance. With the base fixed, the
     * best score belongs to the nearest candidate. Each tick the start then succeeds with chance
     * base × 0.15: a base of 2 gives 0.3, and from about 6.67 upward it always succeeds.
     */
    public static BlockPos maybeTriggerNeighborVolcanoes(ServerLevel level, BlockPos center, TremorEvent e, Object2ObjectOpenHashMap<BlockPos, TremorEvent> tremors, RandomSource random)
    {
        final float base = e.getBaseIntensity();
        if (base <= 0.60f)
        {
            return null;
        }

        if (e.hasTriggeredNeighbors)
        {
            return null;
        }

        final Set<VolcanoInfo> centers = VOLCANO_CENTERS.get(level.dimension());
        if (centers == null || centers.isEmpty()) return null;

        BlockPos bestCandidate = null;
        float bestScore = 0f;

        for (VolcanoInfo info : centers)
        {
            final BlockPos other = info.pos();
            if (other.equals(center)) continue;

            if (tremors.containsKey(other)) continue;

            double dx = other.getX() - center.getX();
            double dz = other.getZ() - center.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);

            if (dist > e.outerRadius * 2)
                continue;

            float score = (float) (1.0 / (dist + 1.0)) * base;

            if (score > bestScore)
            {
                bestScore = score;
                bestCandidate = other;
            }
        }

        if (bestCandidate != null)
        {
            float chance = base * 0.15f;

            if (random.nextFloat() < chance)
            {
                e.hasTriggeredNeighbors = true;
                return bestCandidate;
            }
        }

        return null;
    }

    public static void trySpawnSurfaceSmoke(TremorEvent event, ServerLevel server, RandomSource random)
    {
        final BlockPos center = event.centerSurface;
        // Only the first scan uses radius 6. The cached answer is shared with trySpawnGeyser,
        // whose scans use smaller radii, so whichever method scans first decides the answer for
        // both.
        if (isWaterLogged(event, server, center, 6))
        {
            return;
        }

        // hasLava caches its result on the event
        if (!hasLava(event, server, center, 5))
        {
            // A raw basalt find can count as lava here; see hasLava.
            return;
        }

        // The divisor is rolled again on every call, from 3 to 20. This passes on a varying share
        // of ticks instead of on a fixed period.
        if (server.getGameTime() % random.nextIntBetweenInclusive(3, 20) != 0)
        {
            return;
        }

        // The base intensity divided by the maximum, used as the chance that a tick which passed
        // the other gates goes on.
        float smokeIntensity = event.getBaseIntensity() / Config.COMMON.maxTremorIntensity.get().floatValue();

        if (random.nextFloat() >= smokeIntensity) return;

        final Vec3 centerPos = new Vec3(center.getX(), center.getY(), center.getZ());

        // Eruption sound
        if (!event.hasErupted || random.nextInt(100) == 0)
        {
            // The first passing tick always plays the eruption sound, and later ones do so 1 time
            // in 100. It reaches players within (outer + inner) × 2 blocks of the center by 3D
            // distance. Volume is 0.5 plus intensity times the closeness factor, and pitch is
            // between 0.25 and 1. The overload used takes pitch and volume directly.
            event.hasErupted = true;
            final double maxRange = (event.outerRadius + event.innerRadius) * 2.0d;
            for (ServerPlayer player : server.getPlayers(p
                -> Math.sqrt(p.distanceToSqr(centerPos)) < maxRange))
            {
                final double distance = Math.sqrt(player.distanceToSqr(centerPos));
                float distanceFactor = (float)(1 - distance / maxRange);
                distanceFactor = Mth.clamp(distanceFactor, 0f, 1f);
                float volume = 0.5f + (smokeIntensity * distanceFactor);
                float pitch = 0.25f + player.getRandom().nextFloat() * 0.75f;

                playSoundNow(player, TFCVSounds.VOLCANO_ERUPTION.get(), smokeIntensity, pitch, volume);
            }
        }

        // Both of these calls have their own gates and may do nothing.
        trySpawnPlume(event, server, random, centerPos);
        trySpawnPyroclasticFlow(event, server, centerPos);

        // While a long plume is still running, the smaller smoke particles below are left out.
        if (event.plumeLifetime > 20) return;

        Color smokeColor = new Color(0.8F, 0.8F, 0.8F, 1);

        // Random particles in the area around the center
        final int count = random.nextIntBetweenInclusive(1, 6);
        // 1 to 6 random blocks are chosen in an 11 × 5 × 11 box around the surface center.
        final int horDist = 5;
        final int verDist = 2;

        final int x = center.getX();
        final int y = center.getY();
        final int z = center.getZ();
        final Iterable<BlockPos> targetPos = BlockPos.randomBetweenClosed(random, count, x - horDist, y - verDist, z - horDist, x + horDist, y + verDist, z + horDist);

        for (BlockPos pos : targetPos)
        {
            server.playSound(null, pos.getX() + 0.5d, pos.getY() + 1, pos.getZ() + 0.5d, SoundEvents.LAVA_POP, SoundSource.AMBIENT,
                1.0f + random.nextFloat() * 0.5f, 0.2F + random.nextFloat() * 0.5F);
            final int size = random.nextIntBetweenInclusive(8, 24);

            // Particles are jittered horizontally with a triangle distribution, and larger
            // particles start higher.
            double dx = pos.getX() + Helpers.triangle(random) * 0.5D;
            double dy = pos.getY() + random.nextDouble() * 2D + 0.05 * size;
            double dz = pos.getZ() + Helpers.triangle(random) * 0.5D;

            VolcanoSmokeOptions options = new VolcanoSmokeOptions(dx, dy, dz,
                false,
                1500 + random.nextIntBetweenInclusive(0, 300), 40, 200,
                smokeColor,
                size,
                true,
                3,
                1.0f,
                1.0f,
                2.0f);
            // Each particle goes only to players within volcanoSmokePlumeSpawnDistance of it.
            for (ServerPlayer player : server.getPlayers(p -> Math.sqrt(p.distanceToSqr(new Vec3(dx, dy, dz))) < Config.COMMON.volcanoSmokePlumeSpawnDistance.get()))
            {
                TFCVHelpers.sendParticles(server, player, options, dx, dy, dz);
            }
        }
    }

    /**
     * Sends 1 to 7 plume particles from a 15 × 5 × 15 box. Each particle carries the horizontal
     * vector toward the center column and the normalized intensity. Each call that gets past the
     * two checks uses up one unit of plumeLifetime, so the plume lasts that many passing smoke
     * ticks.
     */
    public static void trySpawnPlume(TremorEvent event, ServerLevel server, RandomSource random, Vec3 center)
    {
        if (event.time < event.plumeStart) return;
        if (event.plumeLifetime <= 0) return;

        final int count = random.nextIntBetweenInclusive(1, 7);
        final int horDist = 7;
        final int verDist = 2;

        // The center was built from whole block coordinates, so these casts lose nothing.
        final int x = (int) center.x();
        final int y = (int) center.y();
        final int z = (int) center.z();
        final Iterable<BlockPos> targetPos = BlockPos.randomBetweenClosed(random, count, x - horDist, y - verDist, z - horDist, x + horDist, y + verDist, z + horDist);

        final Vec3 cent = new Vec3(center.x(), 0, center.z());
        final Color color = new Color(1.0F, 1.0F, 1.0F, 1);

        double intensity = event.getBaseIntensity() / Config.COMMON.maxTremorIntensity.get();

        for (BlockPos pos : targetPos)
        {
            final int size = random.nextIntBetweenInclusive(4, 24);

            double dx = pos.getX() + Helpers.triangle(random) * 0.5D;
            double dy = pos.getY() + random.nextDouble() * 2D + 0.05 * size;
            double dz = pos.getZ() + Helpers.triangle(random) * 0.5D;

            // The Y parts are zeroed, so the direction points along the ground toward the center
            // column.
            Vec3 direction = cent.subtract(new Vec3(dx, 0, dz));

            PlumeOptions options = new PlumeOptions(dx, dy, dz,
                direction.x(), center.y(), direction.z(),
                intensity,
                1500 + random.nextIntBetweenInclusive(0, 300), 40, 200,
                color, size, true,
                3, 1.0f, 1.0f,
                50f);
            for (ServerPlayer player : server.getPlayers(p -> Math.sqrt(p.distanceToSqr(new Vec3(dx, dy, dz))) < Config.COMMON.volcanoSmokePlumeSpawnDistance.get()))
            {
                TFCVHelpers.sendParticles(server, player, options, dx, dy, dz);
            }
        }

        event.plumeLifetime--;
    }

    public static void trySpawnPyroclasticFlow(TremorEvent event, ServerLevel level, Vec3 center)
    {
        // Flows are possible only after the eruption sound has marked the event as erupted.
        if (!event.hasErupted)
        {
            return;
        }

        final RandomSource random = level.getRandom();
        // Wait a random number of ticks, capped by the peak, before a flow can spawn
        if (event.time < Math.min(random.nextIntBetweenInclusive(300, 1500), event.peak))
        {
            // peak is at most maxTremorIntensity, so when that is far below 300 the minimum is the
            // peak itself. Example: a peak of 7 lets the check pass once time is 7.
            return;
        }

        // Only one flow attempt is made per event.
        if (event.hasSpawnedPyroclasticFlow)
        {
            return;
        }

        // Uses the same probability curve as create's fast-onset roll, fed by the peak. A full
        // peak gives 0.85 to 1, and a peak at half the maximum gives about 0.15.
        float normalized = event.peak / Config.COMMON.maxTremorIntensity.get().floatValue();

        float t = normalized;
        float easeInQuint = t * t * t * t * t;
        float remapped = Mth.clamp((easeInQuint - 0.7f) / 0.3f, 0.0f, 1.0f);

        float probability = Mth.lerp(0.85f, 1.0f, remapped);

        probability = Math.max(probability, easeInQuint);
        probability *= 0.85f + random.nextFloat() * 0.3f;
        probability = Mth.clamp(probability, 0.0f, 1.0f);
        // A failed roll also sets the latch, so each event gets exactly one chance at a flow.
        if (random.nextFloat() > probability)
        {
            event.hasSpawnedPyroclasticFlow = true;
            return;
        }

        // The flow spawns within ±1.5 blocks of the center on both horizontal axes.
        final Vec3 offsetPos = center.add((random.nextFloat() - 0.5d) * 3, 0, (random.nextFloat() - 0.5d) * 3);
        final PyroclasticFlow flow = new PyroclasticFlow(level, offsetPos);

        // Add the entity to the world
        level.addFreshEntity(flow);

        event.hasSpawnedPyroclasticFlow = true;
    }

    /**
     * Spawns a flow without the time and probability checks. The cached isWaterLogged and hasLava
     * flags must already be set, because they are unboxed here. The method never checks
     * hasSpawnedPyroclasticFlow.
     */
    public static void forceSpawnPyroclasticFlow(TremorEvent event, ServerLevel level, Vec3 center)
    {
        if (event.isWaterLogged)
        {
            return;
        }

        if (event.hasLava)
        {
            final RandomSource random = level.getRandom();
            final Vec3 offsetPos = center.add((random.nextFloat() - 0.5d) * 3, 0, (random.nextFloat() - 0.5d) * 3);
            final PyroclasticFlow flow = new PyroclasticFlow(level, offsetPos);

            // Add the entity to the world
            level.addFreshEntity(flow);

            event.hasSpawnedPyroclasticFlow = true;
        }
    }


    /**
     * Starts at the worldgen ocean-floor heightmap height and walks down, no lower than y 63. It
     * returns the Y of the first fluid source found on the way, or the heightmap height when there
     * is none.
     */
    public static int findSurfaceY(ServerLevel level, BlockPos center)
    {
        final BlockPos.MutableBlockPos cursor = center.mutable();

        final int x = center.getX(), z = center.getZ();
        final int apparentSurfaceY = level.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x, z);

        int actualSurfaceY = apparentSurfaceY;

        for (int dy = apparentSurfaceY; dy >= 63; dy--)
        {
            cursor.set(x, dy, z);

            if (level.getFluidState(cursor).isSource())
            {
                actualSurfaceY = dy;
                break;
            }
        }

        return actualSurfaceY;
    }

    /**
     * Scans shells of growing Manhattan distance around center. For each dx and dy, the dz that
     * completes the distance is tried with both signs, so closer blocks are checked first.
     * Example: at distance 1 the six face neighbours are checked. The first answer is cached on
     * the event and returned on every later call, whatever the radius.
     */
    public static boolean isWaterLogged(TremorEvent event, ServerLevel level, BlockPos center, int radius)
    {
        if (event.isWaterLogged != null)
        {
            return event.isWaterLogged;
        }

        final BlockPos.MutableBlockPos cursor = center.mutable();

        final int cx = center.getX();
        final int cy = center.getY();
        final int cz = center.getZ();

        // Iterate over a radius around the block to see if there's water nearby,
        // going outwards by increasing distance from the center.
        for (int dist = 0; dist <= radius; dist++)
        {
            for (int dx = -dist; dx <= dist; dx++)
            {
                int dy;
                for (dy = -dist; dy <= dist; dy++)
                {
                    // When dz is 0, both signs test the same block.
                    int dz = dist - Math.abs(dx) - Math.abs(dy);
                    if (dz >= 0)
                    {
                        for (int sign = -1; sign <= 1; sign += 2)
                        {
                            int zz = cz + sign * dz;
                            cursor.set(cx + dx, cy + dy, zz);

                            if (TFCVHelpers.isWaterAt(level, cursor))
                            {
                                event.isWaterLogged = true;
                                return true; // water found
                            }
                        }
                    }
                }
            }
        }

        event.isWaterLogged = false;
        return false;
    }

    /**
     * The first raw basalt scan, within 3 blocks, gets a one-time 1 in 10 roll that lets basalt
     * count as lava, and that roll is cached. Otherwise a full cube is searched for lava: (2 × 5 +
     * 1)³ = 1331 blocks at radius 5. The answer is then cached for the life of the event.
     */
    public static boolean hasLava(TremorEvent event, ServerLevel level, BlockPos center, int radius)
    {
        if (event.hasLava != null)
        {
            return event.hasLava;
        }

        if (hasBasalt(event, level, center, 3))
        {
            if (event.basaltCountsAsLava == null)
            {
                event.basaltCountsAsLava = level.getRandom().nextInt(10) == 0;
            }
            if (event.basaltCountsAsLava)
            {
                event.hasLava = true;
                return true;
            }
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        int x = center.getX(), y = center.getY(), z = center.getZ();

        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dy = -radius; dy <= radius; dy++)
            {
                for (int dz = -radius; dz <= radius; dz++)
                {
                    cursor.set(x + dx, y + dy, z + dz);

                    if (TFCVHelpers.isLavaAt(level, cursor))
                    {
                        event.hasLava = true;
                        return true; // lava found
                    }
                }
            }
        }

        event.hasLava = false;
        return false;
    }

    /**
     * Searches a cube for TFC raw basalt and caches the first answer. At radius 3 that is 7³ = 343
     * blocks.
     */
    public static boolean hasBasalt(TremorEvent event, ServerLevel level, BlockPos center, int radius)
    {
        if (event.hasBasalt != null)
        {
            return event.hasBasalt;
        }
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        int x = center.getX(), y = center.getY(), z = center.getZ();
        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dy = -radius; dy <= radius; dy++)
            {
                for (int dz = -radius; dz <= radius; dz++)
                {
                    cursor.set(x + dx, y + dy, z + dz);

                    if (Helpers.isBlock(level.getBlockState(cursor), TFCBlocks.ROCK_BLOCKS.get(Rock.BASALT).get(Rock.BlockType.RAW).get()))
                    {
                        event.hasBasalt = true;
                        return true; // basalt found
                    }
                }
            }
        }

        event.hasBasalt = false;
        return false;
    }

    /**
     * Walks down from 4 blocks above the motion-blocking heightmap, no lower than y 63, and stops
     * at the first block holding any fluid. It returns true if any non-air block was passed on the
     * way down. Example: lava at y 70 under stone at y 71 is blocked. With no fluid at all, any
     * solid block in the column makes it true.
     */
    public static boolean isLavaSourceBlocked(ServerLevel level, BlockPos center)
    {
        BlockPos.MutableBlockPos cursor = center.mutable();

        int x = center.getX(), z = center.getZ();
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 4;

        // Blocked when something other than air lies above the first fluid found going down.
        boolean blocked = false;
        for (int dy = surfaceY; dy >= 63; dy--)
        {
            cursor.set(x, dy, z);

            if (!level.getFluidState(cursor).isEmpty())
            {
                break;
            }
            if (!level.getBlockState(cursor).isAir())
            {
                blocked = true;
            }
        }

        return blocked;
    }

    /**
     * Tries a geyser burst only during buildup and plateau, and only when the base intensity is at
     * least 5 in absolute units. The per-tick chance is 1 in round((1 − s) × 100) + 15, where s is
     * the base intensity divided by the maximum: s 0.8 gives 1 in 35, and s 1 gives 1 in 15. After
     * that, the point must sit close to the volcano center by easing, have no water nearby and
     * have lava nearby.
     */
    public static void trySpawnGeyser(ServerLevel level, BlockPos center, TremorEvent event)
    {
        if (event.time > event.buildup + event.plateau) return;

        float intensity = event.getBaseIntensity();

        if (intensity < 5.0f) return;

        float scaledIntensity = intensity / Config.COMMON.maxTremorIntensity.get().floatValue();

        RandomSource random = level.getRandom();

        if (random.nextInt(Math.round((1.0f - scaledIntensity) * 100.0f) + 15) == 0)
        {
            Biome biome = level.getBiome(center).value();
            if (biome == null || !TFCBiomes.hasExtension(level, biome))
            {
                return;
            }

            final BiomeExtension ext = TFCBiomes.getExtensionOrThrow(level, biome);
            final Seed seed = Seed.of(level.getSeed());

            // The loop keeps the sampler of the last allowed type in getVolcanoTypes order, and
            // only that sampler's easing is checked.
            CenteredFeatureNoiseSampler noise = null;
            for (VolcanoType type : getVolcanoTypes(ext))
            {
                if (!type.has.getAsBoolean())
                    continue;

                noise = type.factory.apply(seed);
            }
            if (noise == null)
                return;

            final float frequency = noise.getFrequency(ext);
            if (frequency <= 0)
            {
                return;
            }
            // Geysers only spawn close to the volcano center
            final float easing = noise.calculateEasing(center.getX(), center.getZ(), frequency);

            // The easing must be 0.95 or more.
            if (easing < 0.95F)
            {
                return;
            }

            // Directly exit if we have water here
            if (isWaterLogged(event, level, center, 3))
            {
                return;
            }

            if (!hasLava(event, level, center, 5))
            {
                return;
            }

            // 1 to 3 columns are picked in an 11 × 11 square at the center's Y, and each column's
            // spawn height comes from its own heightmap.
            final int count = random.nextIntBetweenInclusive(1, 3);
            final int horDist = 5;

            final int x = center.getX();
            final int y = center.getY();
            final int z = center.getZ();
            final Iterable<BlockPos> targetPos = BlockPos.randomBetweenClosed(random, count, x - horDist, y, z - horDist, x + horDist, y, z + horDist);

            for (BlockPos pos : targetPos)
            {
                int xt = pos.getX();
                int zt = pos.getZ();

                int yt = level.getHeight(Heightmap.Types.WORLD_SURFACE, xt, zt);

                List<Entity> entities = level.getEntities(null, TFCVHelpers.makeBoundingBox(3.0f, xt, yt, zt));

                // A column is skipped when any entity is inside the box around its surface. This
                // keeps geysers from stacking on an existing one.
                if (!entities.isEmpty())
                {
                    continue;
                }

                // Negative infinity means the column has no lava near its top.
                double surfaceYExact = getCachedFluidSurfaceY(level, center, event, xt, zt);
                if (surfaceYExact == Double.NEGATIVE_INFINITY)
                {
                    continue;
                }

                double spawnX = xt + random.nextDouble();
                double spawnZ = zt + random.nextDouble();

                Geyser geyser = new Geyser(level, spawnX, surfaceYExact, spawnZ, event, true);

                level.addFreshEntity(geyser);

                // The sound is throttled per center, so repeated bursts within the throttle window
                // make no extra sound.
                playSoundLavaFlow(level, center, scaledIntensity);
            }
        }
    }

    /**
     * Picks random points inside the tremor and may start TFC collapse recipes there, with a chain
     * of follow-up collapses. The checks are the config toggles, the overworld or nether, an
     * absolute base intensity of at least 4, and the event's per-tick collapseTriggerChance. The
     * number of samples is the normalized intensity times earthquakeCollapseMaxAttempts, never
     * less than 1. Example: intensity 6, a maximum of 10 and 20 attempts give 12 samples.
     */
    public static void tryTriggerBlockCollapses(ServerLevel level, BlockPos center, TremorEvent event)
    {
        if (!Config.COMMON.toggleBlockCollapse.get())
        {
            return;
        }

        if (Config.COMMON.earthquakeCollapseMaxAttempts.get() <= 0)
        {
            return;
        }

        ResourceKey<Level> dim = level.dimension();
        if (dim != Level.OVERWORLD && dim != Level.NETHER)
        {
            return;
        }

        final float centerIntensity = event.getBaseIntensity();
        if (centerIntensity <= 0f || centerIntensity < 4.0f)
        {
            return;
        }

        final RandomSource random = level.getRandom();

        if (random.nextFloat() > event.collapseTriggerChance)
        {
            return;
        }

        final int samples = (int) Math.max((centerIntensity / Config.COMMON.maxTremorIntensity.get().doubleValue())
            * Config.COMMON.earthquakeCollapseMaxAttempts.get(), 1.0D);

        if (samples <= 0)
        {
            return;
        }

        for (int i = 0; i < samples; i++)
        {
            // r is uniform in 0 to outerRadius, so samples crowd toward the center instead of
            // spreading evenly over the disc.
            double r = event.outerRadius * random.nextDouble();
            double theta = random.nextDouble() * Math.PI * 2.0D;

            int x = center.getX() + (int)(r * Math.cos(theta));
            int z = center.getZ() + (int)(r * Math.sin(theta));

            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);

            int minY = level.getMinBuildHeight() + 4;

            int maxY = surfaceY - 1;

            // A column whose surface is barely above the build floor is skipped.
            if (maxY <= minY)
            {
                continue;
            }

            int y = Mth.nextInt(random, minY, maxY);
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            BlockState stateBelow = level.getBlockState(pos.below());

            // Walks down from the random height until it finds a collapse-capable block with air
            // directly below, or reaches minY.
            while (y > minY && (
                state.isAir() || !Helpers.isBlock(state, TFCTags.Blocks.CAN_TRIGGER_COLLAPSE) || !stateBelow.isAir()))
            {
                y--;
                pos = new BlockPos(x, y, z);
                state = level.getBlockState(pos);
                stateBelow = level.getBlockState(pos.below());
            }

            if (Helpers.isBlock(state, TFCTags.Blocks.CAN_TRIGGER_COLLAPSE))
            {
                double dist = getVolcanoDistance(level, pos, center);
                if (!Double.isFinite(dist) || dist > (double) event.outerRadius)
                {
                    continue;
                }

                float volcanoFactor = computeVolcanoFactor(level, pos, center, event);

                // Example: intensity 6, volcano factor 0.125 and distance factor 0.5 give a chance
                // of 0.375. Comparing it with a random number from 0 to 2 makes the real
                // probability 0.1875.
                float distanceFactor = 1.0F - (float)(dist / (double) event.outerRadius);

                float chance = centerIntensity * volcanoFactor * distanceFactor;

                if (random.nextFloat() * 2.0F < chance)
                {
                    TFCVCollapseRecipe.tryTriggerCollapse(level, pos);
                    tryLinearCascade(level, pos, random);
                }
            }
        }
    }

    /**
     * A chain of up to 12 follow-up collapses. Each step picks an offset inside an 8-block disc;
     * an offset outside the disc uses up the step without collapsing anything. It then looks for a
     * collapse-capable block with air below, from 6 above to 6 below. The collapse succeeds with
     * chance 0.45 × (1 − distance/8): an offset 4 blocks away gives 0.225. A success moves the
     * chain to that block. The chain ends at the first failed roll or at the first column with no
     * candidate.
     */
    public static void tryLinearCascade(ServerLevel level, BlockPos origin, RandomSource random)
    {
        final int MAX_STEPS = 12;
        final int RADIUS = 8;
        final int VERTICAL_RANGE = 6;
        final float BASE_CHANCE = 0.45f;

        BlockPos current = origin;
        for (int i = 0; i < MAX_STEPS; i++)
        {
            int dx = random.nextInt(RADIUS * 2 + 1) - RADIUS;
            int dz = random.nextInt(RADIUS * 2 + 1) - RADIUS;

            if (dx * dx + dz * dz > RADIUS * RADIUS) continue;

            int baseX = current.getX() + dx;
            int baseZ = current.getZ() + dz;
            int baseY = current.getY();

            BlockPos candidate = null;

            // Look for a collapsable block with empty space directly below
            for (int dy = VERTICAL_RANGE; dy >= -VERTICAL_RANGE; dy--)
            {
                BlockPos pos = new BlockPos(baseX, baseY + dy, baseZ);
                BlockState state = level.getBlockState(pos);
                BlockState below = level.getBlockState(pos.below());

                if (Helpers.isBlock(state, TFCTags.Blocks.CAN_TRIGGER_COLLAPSE) && below.isAir())
                {
                    candidate = pos;
                    break;
                }
            }

            if (candidate == null)
            {
                break;
            }

            float dist = (float)(Math.sqrt(dx * dx + dz * dz));
            float distanceFactor = 1.0f - (dist / RADIUS);
            float chance = BASE_CHANCE * distanceFactor;

            if (random.nextFloat() < chance)
            {
                TFCVCollapseRecipe.tryTriggerCollapse(level, candidate);
                current = candidate;
            }
            else
            {
                break;
            }
        }
    }

    /**
     * Only events with canCauseLightning, in the overworld, can strike. The chance each tick uses
     * the same curve as create's fast-onset roll, fed by the current intensity. A success tries a
     * random 0 to 2 × intensity strikes: intensity 9 gives 0 to 18. Each one lands on the surface
     * within 5 to 11 blocks on each horizontal axis. The first target under open sky that is more
     * than 7 blocks from the center in 3D ends the whole call.
     */
    public static void trySpawnSurfaceLightning(TremorEvent event, ServerLevel server, BlockPos center, RandomSource random)
    {
        if (!event.canCauseLightning || center == null)
        {
            return;
        }

        if (server.dimension() != Level.OVERWORLD)
        {
            return;
        }

        float intensity = event.getBaseIntensity();
        float normalized = intensity / Config.COMMON.maxTremorIntensity.get().floatValue();

        float t = normalized;
        float easeInQuint = t * t * t * t * t;
        float remapped = Mth.clamp((easeInQuint - 0.7f) / 0.3f, 0.0f, 1.0f);

        float probability = Mth.lerp(0.85f, 1.0f, remapped);

        probability = Math.max(probability, easeInQuint);
        probability *= 0.85f + random.nextFloat() * 0.3f;
        probability = Mth.clamp(probability, 0.0f, 1.0f);

        if (random.nextFloat() < probability)
        {
            // When nextInt returns 0, there is no strike this tick.
            final int attempts = random.nextInt(1 + (int) (2.0f * intensity));
            if (attempts <= 0)
            {
                return;
            }
            for (int i = 0; i < attempts; i++)
            {
                final int r = random.nextIntBetweenInclusive(5, 11);
                BlockPos targetPos = new BlockPos(center.getX() + random.nextIntBetweenInclusive(-r, r), center.getY(),
                    center.getZ() + random.nextIntBetweenInclusive(-r, r));
                // The target is moved up to the column's surface, so the 3D distance check below
                // also counts the height difference.
                final int surfaceY = server.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetPos).getY();
                targetPos = targetPos.atY(surfaceY);

                if (server.canSeeSky(targetPos))
                {
                    if (Math.sqrt(center.distSqr(targetPos)) > 7.0D)
                    {
                        return;
                    }

                    final LightningBolt lightning = EntityType.LIGHTNING_BOLT.create(server);
                    if (lightning != null)
                    {
                        lightning.moveTo(Vec3.atBottomCenterOf(targetPos));
                        lightning.setVisualOnly(false);
                        server.addFreshEntity(lightning);
                    }
                }
            }
        }
    }

    /**
     * Finds the strongest event at the player's position and sends its normalized base intensity,
     * not the falloff-scaled local value, along with its surface center, timeline and radii. With
     * no event, or a value of 0.001 or less, it sends the zero packet instead.
     */
    public static void applyToPlayer(ServerLevel level, ServerPlayer player)
    {
        final TremorEvent tremor = getStrongestTremorAt(level, player.blockPosition());
        if (tremor == null)
        {
            sendZeroShakePacket(player);
            return;
        }

        float baseIntensity = (float) (tremor.getBaseIntensity() / Config.COMMON.maxTremorIntensity.get().doubleValue());
        if (baseIntensity <= 1e-3f)
        {
            sendZeroShakePacket(player);
            return;
        }

        BlockPos surface = tremor.centerSurface;

        sendShakePacket(player, baseIntensity, surface.getX(), surface.getZ(), tremor.time, tremor.totalDuration(), tremor.innerRadius, tremor.outerRadius);

        playSounds(player, baseIntensity);
    }

    public static void sendZeroShakePacket(ServerPlayer player)
    {
        // All fields are zero except the duration, which is 1.
        player.connection.send(new ShakePacket(0F, 0, 0, 0, 1F, 0, 0));
    }

    public static void sendShakePacket(ServerPlayer player, float baseIntensity, int x, int z, float tremorTime, float tremorDuration, int innerRadius, int outerRadius)
    {
        player.connection.send(new ShakePacket(baseIntensity, x, z, tremorTime, tremorDuration, innerRadius, outerRadius));
    }

    /**
     * Underwater players hear the underwater variant. Other players hear tremor or earthquake at
     * random. Both paths go through playSound's per-player throttle.
     */
    public static void playSounds(ServerPlayer player, float intensity)
    {
        if (player.isUnderWater())
        {
            playSound(player, TFCVSounds.TREMOR_UNDERWATER.get(), intensity);
        }
        else
        {
            playSound(player, player.level().getRandom().nextBoolean()
                ? TFCVSounds.TREMOR.get()
                : TFCVSounds.EARTHQUAKE.get(), intensity);
        }
    }

    public static void playSoundNow(ServerPlayer player, SoundEvent sound, float intensity, float volume)
    {
        // The pitch is intensity times a random factor from 1 to 3.
        final float pitch = intensity * (1 + (player.getRandom().nextFloat() * 2));
        playSoundNow(player, sound, intensity, pitch, volume);
    }

    /**
     * The sound plays at the player's position, and because no player is excluded, anyone else in
     * earshot hears it too.
     */
    public static void playSoundNow(ServerPlayer player, SoundEvent sound, float intensity, float pitch, float volume)
    {
        final ServerLevel level = player.serverLevel();
        final Vec3 pos = player.position();
        level.playSound(null, pos.x(), pos.y(), pos.z(), sound, SoundSource.AMBIENT, volume, pitch);
    }

    /**
     * Plays one of two lava-flow sounds at pos, each throttled per position by its own map: 280
     * ticks for bubbly and 200 for windy. Volume is 1 plus the intensity, and pitch is between 0.2
     * and 2.2.
     */
    public static void playSoundLavaFlow(ServerLevel level, BlockPos pos, float intensity)
    {
        RandomSource random = level.getRandom();
        final boolean bubbly = random.nextBoolean();
        final SoundEvent sound = bubbly ? TFCVSounds.LAVA_FLOW_BUBBLY.get() : TFCVSounds.LAVA_FLOW_WINDY.get();
        final Object2LongOpenHashMap<Long> map = bubbly ? LAST_LAVA_FLOW_BUBBLY_SOUND_TIME : LAST_LAVA_FLOW_WINDY_SOUND_TIME;
        final int duration = bubbly ? 280 : 200;
        final long now = level.getGameTime();
        final Long id = pos.asLong();
        final long last = map.getLong(id);

        if (last != -1 && (now - last) < duration)
        {
            return;
        }
        map.put(id, now);
        final float volume = 1.0f + intensity;
        final float pitch = 0.2f + (random.nextFloat() * 2.0f);

        level.playSound(null, pos.getX() + 0.5d, pos.getY() + 1.0d, pos.getZ() + 0.5d, sound, SoundSource.AMBIENT, volume, pitch);
    }

    /**
     * Keeps one timestamp per player for all tremor sounds. The window checked is the one for the
     * sound about to play: earthquake 280, tremor 200, anything else 140. A blocked call does not
     * update the timestamp. Both volume and pitch scale with the normalized intensity passed in.
     */
    public static void playSound(ServerPlayer player, SoundEvent sound, float intensity)
    {
        final long now = player.level().getGameTime();
        final UUID id = player.getUUID();
        final long last = LAST_SOUND_TIME.getLong(id);

        final int duration;
        if (sound == TFCVSounds.EARTHQUAKE.get())
        {
            duration = 280;
        }
        else if (sound == TFCVSounds.TREMOR.get())
        {
            duration = 200;
        }
        else
        {
            duration = 140;
        }

        if (last != -1 && (now - last) < duration)
        {
            return;
        }
        LAST_SOUND_TIME.put(id, now);

        final ServerLevel level = player.serverLevel();
        final Vec3 pos = player.position();
        final float volume = intensity * (4 + (player.getRandom().nextFloat() * 2));
        final float pitch = intensity * (1 + (player.getRandom().nextFloat() * 2));
        level.playSound(null,
            pos.x(), pos.y(), pos.z(),
            sound,
            SoundSource.AMBIENT,
            volume,
            pitch);
    }

    /**
     * A compact form holding only the timeline and the peak. load gives back an event with no
     * center, no radii and no info, so it is not a full replacement for toNBT and fromNBT.
     */
    public CompoundTag save()
    {
        final CompoundTag tag = new CompoundTag();
        tag.putInt("time", time);
        tag.putInt("buildup", buildup);
        tag.putInt("plateau", plateau);
        tag.putInt("fade", fade);
        tag.putFloat("peak", peak);
        return tag;
    }

    public static TremorEvent load(CompoundTag tag)
    {
        TremorEvent e = new TremorEvent();
        e.time = tag.getInt("time");
        e.buildup = tag.getInt("buildup");
        e.plateau = tag.getInt("plateau");
        e.fade = tag.getInt("fade");
        e.peak = tag.getFloat("peak");
        return e;
    }

    /**
     * Starts a new thread on every call. That thread reads VOLCANO_CENTERS and the config while it
     * builds the image.
     */
    public static void exportVolcanoDistanceMapAsync(ServerLevel level, BlockPos centerPos, int radius)
    {
        new Thread(() -> exportVolcanoDistanceMap(level, centerPos, radius), "VolcanoDistanceExporter").start();
    }

    /**
     * Draws one pixel per block column, in a square of side 2 × radius + 1, with x across and z
     * down. Black means no known center, or a distance past the tremorOuterRadius config value;
     * white means a buffered distance below 1. Pixels in between shade from red near to blue far.
     * Example with an outer radius of 64 and a distance of 16: normalized is 0.75, so red is 191
     * and blue is 63.
     */
    public static void exportVolcanoDistanceMap(ServerLevel level, BlockPos centerPos, int radius)
    {
        int size = radius * 2 + 1;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

        final int centerX = centerPos.getX();
        final int centerZ = centerPos.getZ();

        final long total = (long) size * size;
        long processed = 0;

        long startTime = System.currentTimeMillis();
        int nextLogPercent = 5;

        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dz = -radius; dz <= radius; dz++)
            {
                final int x = centerX + dx;
                final int z = centerZ + dz;

                double distance = getVolcanoCenterDistance(level, new BlockPos(x, 0, z));

                int color;

                if (!Double.isFinite(distance) || distance > Config.COMMON.tremorOuterRadius.get())
                {
                    color = 0xFF000000; // black (no volcano influence)
                }
                else if (distance < 1)
                {
                    color = 0xFFFFFFFF; // white (center)
                }
                else
                {
                    float normalized = (float)(1.0D - (distance / Config.COMMON.tremorOuterRadius.get()));

                    normalized = Mth.clamp(normalized, 0f, 1f);

                    int red = (int)(255 * normalized);
                    int blue = (int)(255 * (1f - normalized));

                    color = (0xFF << 24) | (red << 16) | blue;
                }

                image.setRGB(dx + radius, dz + radius, color);
                processed++;
                int percent = (int)((processed * 100L) / total);

                // Progress is logged every 5 percent. The ETA scales the elapsed time by the share
                // of work left. percent is at least 5 whenever this runs, so the division is safe.
                if (percent >= nextLogPercent)
                {
                    long elapsed = System.currentTimeMillis() - startTime;
                    long eta = (elapsed * (100 - percent)) / percent;
                    BelbeLia.LOGGER.info("Volcano distance export: {}% (ETA: {}s)", percent, eta / 1000);
                    nextLogPercent += 5;
                }
            }
        }

        try
        {
            final Path screenshotsDir = level.getServer().getServerDirectory().resolve("screenshots");
            Files.createDirectories(screenshotsDir);
            // The millisecond timestamp in the name keeps separate exports from overwriting each
            // other.
            String filename = "volcano_distance_map_" + System.currentTimeMillis() + ".png";
            final Path outputPath = screenshotsDir.resolve(filename);
            ImageIO.write(image, "png", outputPath.toFile());

            BelbeLia.LOGGER.info("Saved volcano distance map to screenshots/" + filename);
        }
        catch (IOException e)
        {
            BelbeLia.LOGGER.error("Failed to save volcano distance map: " + e.getMessage());
        }

        long totalTime = System.currentTimeMillis() - startTime;
        BelbeLia.LOGGER.info("Volcano distance export complete in {} seconds.", totalTime / 1000);
    }

    public static void exportTremorIntensityMapAsync(ServerLevel level, BlockPos centerPos, int radius)
    {
        final Object2ObjectOpenHashMap<BlockPos, TremorEvent> active = ACTIVE.get(level.dimension());
        // A shallow copy, made here on the server thread that changes the map, so the server may
        // go on changing the map while the pixels are computed. The events in it are shared.
        final Object2ObjectOpenHashMap<BlockPos, TremorEvent> snapshot =
            (active == null) ? new Object2ObjectOpenHashMap<>() : new Object2ObjectOpenHashMap<>(active);
        // The thread gets only the copy, never the live map.
        new Thread(() -> exportTremorIntensityMap(level, centerPos, radius, snapshot), "VolcanoIntensityExporter").start();
    }

    /**
     * Draws the largest local intensity at y 0 for each column around centerPos, taken from the
     * snapshot. Zero is black; otherwise pixels shade from blue for weak to red for strong,
     * relative to the maximum. The progress logging and file output match the distance export.
     */
    public static void exportTremorIntensityMap(ServerLevel level, BlockPos centerPos, int radius, Object2ObjectOpenHashMap<BlockPos, TremorEvent> snapshot)
    {
        int size = radius * 2 + 1;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

        final int centerX = centerPos.getX();
        final int centerZ = centerPos.getZ();

        final long total = (long) size * size;
        long processed = 0;

        long startTime = System.currentTimeMillis();
        int nextLogPercent = 5;

        for (int dx = -radius; dx <= radius; dx++)
        {
            for (int dz = -radius; dz <= radius; dz++)
            {
                final int x = centerX + dx;
                final int z = centerZ + dz;

                BlockPos pos = new BlockPos(x, 0, z);

                float intensity = computeLocalIntensityFromSnapshot(level, pos, snapshot);
                float normalized = Mth.clamp(intensity / Config.COMMON.maxTremorIntensity.get().floatValue(), 0f, 1f);

                int red = 0;
                int green = 0;
                int blue = 0;
                if (normalized > 0f)
                {
                    red = (int)(255 * normalized);
                    green = 0;
                    blue = (int)(255 * (1f - normalized));
                }

                int color = (0xFF << 24) | (red << 16) | (green << 8) | blue;

                image.setRGB(dx + radius, dz + radius, color);

                processed++;
                int percent = (int)((processed * 100L) / total);

                if (percent >= nextLogPercent)
                {
                    long elapsed = System.currentTimeMillis() - startTime;
                    long eta = (elapsed * (100 - percent)) / percent;
                    BelbeLia.LOGGER.info("Tremor intensity export: {}% (ETA: {}s)", percent, eta / 1000);
                    nextLogPercent += 5;
                }
            }
        }

        try
        {
            final Path screenshotsDir = level.getServer().getServerDirectory().resolve("screenshots");
            Files.createDirectories(screenshotsDir);

            String filename = "tremor_intensity_map_" + System.currentTimeMillis() + ".png";
            final Path outputPath = screenshotsDir.resolve(filename);
            ImageIO.write(image, "png", outputPath.toFile());

            BelbeLia.LOGGER.info("Saved tremor intensity map to screenshots/" + filename);
        }
        catch (IOException e)
        {
            BelbeLia.LOGGER.error("Failed to save tremor intensity map: " + e.getMessage());
        }

        long totalTime = System.currentTimeMillis() - startTime;
        BelbeLia.LOGGER.info("Tremor intensity export complete in {} seconds.", totalTime / 1000);

        // Only the copied map is emptied; the events in it still belong to ACTIVE.
        snapshot.clear();
    }

    /**
     * Writes the full event state for saved data. center, centerSurface and info must be set
     * first, which is why tickLevel saves only events whose center is set. Cache flags are written
     * only when known, so a missing key reloads as null and the area is scanned again. fluidCache
     * is not saved.
     */
    public CompoundTag toNBT()
    {
        final CompoundTag tag = new CompoundTag();

        if (id != null)
        {
            tag.putUUID("id", id);
        }

        tag.putBoolean("hasInitialized", hasInitialized);

        tag.putInt("x", center.getX());
        tag.putInt("y", center.getY());
        tag.putInt("z", center.getZ());

        tag.putInt("xs", centerSurface.getX());
        tag.putInt("ys", centerSurface.getY());
        tag.putInt("zs", centerSurface.getZ());

        tag.putString("volcanoId", info.id());
        tag.putString("volcanoType", info.type());

        tag.putInt("time", time);
        tag.putInt("buildup", buildup);
        tag.putInt("plateau", plateau);
        tag.putInt("fade", fade);
        tag.putFloat("peak", peak);

        tag.putInt("innerRadius", innerRadius);
        tag.putInt("outerRadius", outerRadius);

        tag.putBoolean("hasTriggeredNeighbors", hasTriggeredNeighbors);
        tag.putBoolean("hasErupted", hasErupted);
        tag.putBoolean("hasSpawnedPyroclasticFlow", hasSpawnedPyroclasticFlow);
        tag.putInt("plumeLifetime", plumeLifetime);
        tag.putInt("plumeStart", plumeStart);

        tag.putInt("currentLavaHeight", currentLavaHeight);
        tag.putInt("lastLavaUpdateTime", lastLavaUpdateTime);
        tag.putFloat("currentFluidLevel", currentFluidLevel);
        tag.putFloat("currentLavaRadius", currentLavaRadius);

        tag.putFloat("collapseTriggerChance", collapseTriggerChance);

        if (isWaterLogged != null) tag.putBoolean("isWaterLogged", isWaterLogged);
        if (hasLava != null) tag.putBoolean("hasLava", hasLava);
        if (hasBasalt != null) tag.putBoolean("hasBasalt", hasBasalt);
        if (basaltCountsAsLava != null) tag.putBoolean("basaltCountsAsLava", basaltCountsAsLava);

        return tag;
    }

    /**
     * Rebuilds an event from toNBT's output. info is rebuilt with the center as its position.
     * Missing keys read as 0, false or an empty string, as CompoundTag's getters return those
     * defaults.
     */
    public static TremorEvent fromNBT(CompoundTag tag)
    {
        final TremorEvent e = new TremorEvent();

        if (tag.contains("id"))
        {
            e.id = tag.getUUID("id");
        }

        e.hasInitialized = tag.getBoolean("hasInitialized");

        final int x = tag.getInt("x");
        final int y = tag.getInt("y");
        final int z = tag.getInt("z");
        e.center = new BlockPos(x, y, z);

        final int xs = tag.getInt("xs");
        final int ys = tag.getInt("ys");
        final int zs = tag.getInt("zs");
        e.centerSurface = new BlockPos(xs, ys, zs);

        final String id = tag.getString("volcanoId");
        final String type = tag.getString("volcanoType");

        e.info = new VolcanoInfo(e.center, id, type);

        e.time = tag.getInt("time");
        e.buildup = tag.getInt("buildup");
        e.plateau = tag.getInt("plateau");
        e.fade = tag.getInt("fade");
        e.peak = tag.getFloat("peak");

        e.innerRadius = tag.getInt("innerRadius");
        e.outerRadius = tag.getInt("outerRadius");

        e.hasTriggeredNeighbors = tag.getBoolean("hasTriggeredNeighbors");
        e.hasErupted = tag.getBoolean("hasErupted");
        e.hasSpawnedPyroclasticFlow = tag.getBoolean("hasSpawnedPyroclasticFlow");

        e.plumeLifetime = tag.getInt("plumeLifetime");
        e.plumeStart = tag.getInt("plumeStart");

        e.currentLavaHeight = tag.getInt("currentLavaHeight");
        e.lastLavaUpdateTime = tag.getInt("lastLavaUpdateTime");
        e.currentFluidLevel = tag.getFloat("currentFluidLevel");
        e.currentLavaRadius = tag.getFloat("currentLavaRadius");

        e.collapseTriggerChance = tag.getFloat("collapseTriggerChance");

        if (tag.contains("isWaterLogged")) e.isWaterLogged = tag.getBoolean("isWaterLogged");
        if (tag.contains("hasLava")) e.hasLava = tag.getBoolean("hasLava");
        if (tag.contains("hasBasalt")) e.hasBasalt = tag.getBoolean("hasBasalt");
        if (tag.contains("basaltCountsAsLava")) e.basaltCountsAsLava = tag.getBoolean("basaltCountsAsLava");

        return e;
    }

    /**
     * Identifies a volcano center. id holds the short type id, and type holds the display name. As
     * a record it compares by all three fields, so the same position under a different id counts
     * as a different center.
     */
    public record VolcanoInfo(BlockPos pos, String id, String type)
    {
        public static VolcanoInfo fromNBT(CompoundTag tag)
        {
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            // Data without the keys falls back to fixed placeholder names.
            String id = tag.contains("volcanoId") ? tag.getString("volcanoId") : "unknown";
            String type = tag.contains("volcanoType") ? tag.getString("volcanoType") : "Unknown";
            return new VolcanoInfo(pos, id, type);
        }

        public CompoundTag toNBT()
        {
            CompoundTag tag = new CompoundTag();
            tag.putInt("x", pos.getX());
            tag.putInt("y", pos.getY());
            tag.putInt("z", pos.getZ());
            tag.putString("volcanoId", id);
            tag.putString("volcanoType", type);
            return tag;
        }
    }

    /**
     * A lava surface height and the game time it was measured, for one block column.
     */
    public static class FluidHeightCache
    {
        public final double height;
        public final long timestamp;

        public FluidHeightCache(double height, long timestamp)
        {
            this.height = height;
            this.timestamp = timestamp;
        }
    }

    /**
     * Per-event cache of lava surface heights, keyed by BlockPos(x, 0, z). It is kept in memory
     * only, so it starts empty after a reload.
     */
    public final Object2ObjectOpenHashMap<BlockPos, FluidHeightCache> fluidCache = new Object2ObjectOpenHashMap<>();

    /**
     * Returns the lava surface height for the column from the cache, and adds it to the cache on a
     * miss. Negative infinity means no lava near the column's top.
     */
    public static double getCachedFluidSurfaceY(ServerLevel level, BlockPos center, TremorEvent event, int x, int z)
    {

        // The cache is refreshed first, so a stale table is rebuilt before the lookup.
        refreshFluidCache(level, center, event);

        BlockPos key = new BlockPos(x, 0, z);

        FluidHeightCache cached = event.fluidCache.get(key);

        if (cached != null)
        {
            return cached.height;
        }

        double height = findFluidSurfaceY(level, x, z);

        event.fluidCache.put(key, new FluidHeightCache(
            height,
            level.getGameTime()
        ));

        return height;
    }

    /**
     * Rebuilds the 13 × 13 table around center once the cache is 100 or more game ticks old.
     * Example: a table built at tick 1000 is reused until tick 1099 and rebuilt at tick 1100.
     * Freshness is judged from whichever entry the map's iterator happens to yield first.
     */
    public static void refreshFluidCache(ServerLevel level, BlockPos center, TremorEvent event)
    {
        long now = level.getGameTime();

        if (!event.fluidCache.isEmpty())
        {
            FluidHeightCache any = event.fluidCache.values().iterator().next();
            if (now - any.timestamp < 100)
            {
                return;
            }
        }

        event.fluidCache.clear();

        // Scan offsets from -6 to +6 around the center.
        for (int dx = -6; dx <= 6; dx++)
        {
            for (int dz = -6; dz <= 6; dz++)
            {
                int x = center.getX() + dx;
                int z = center.getZ() + dz;

                BlockPos key = new BlockPos(x, 0, z);

                double height = findFluidSurfaceY(level, x, z);

                event.fluidCache.put(key, new FluidHeightCache(
                    height,
                    now
                ));
            }
        }
    }

    /**
     * Checks the topmost non-air block of the column, plus the blocks one below and one above it,
     * from the bottom up. Each lava block gives y plus its fluid amount divided by 8: a source at
     * y 70 gives 71.0, and amount 4 gives 70.5. The highest value wins. Fluids that are not lava
     * are passed over. An empty block reached after lava ends the search.
     */
    public static double findFluidSurfaceY(ServerLevel level, int x, int z)
    {
        int solidY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;

        double highestSurface = Double.NEGATIVE_INFINITY;
        boolean foundFluid = false;

        for (int dy = -1; dy <= 1; dy++)
        {

            int y = solidY + dy;
            BlockPos pos = new BlockPos(x, y, z);

            FluidState fluid = TFCVHelpers.getFluidState(level, pos);

            if (fluid.isEmpty())
            {
                if (foundFluid) break;
            }
            else if (TFCVHelpers.isLava(fluid))
            {
                foundFluid = true;

                int amount = fluid.getAmount();
                double height = amount / 8.0;

                double surfaceY = y + height;

                if (surfaceY > highestSurface)
                {
                    highestSurface = surfaceY;
                }
            }
        }

        return highestSurface;
    }
}
