/*
 * Static helpers for rock lookup, lava tuning, particles, ore-block matching and the charring of
 * blocks around fire and lava. Rock queries take the chunk's rock data at a position and its raw
 * block, then map that block back to a rock through a reverse lookup that is built once. The
 * mantle-based tuning methods turn that rock's display category into config values. Charring first
 * precomputes per-distance chances, caps and cube-shell offsets, then walks the shells around a
 * source. A per-chunk exposure map, refreshed at most every 200 ticks, skips blocks buried under
 * the surface, and charring later steps back down at a climate-scaled interval. Shared state is
 * static: concurrent caches, a weak per-level exposure cache, and volatile lookup tables rebuilt
 * under a lock.
 */
package belbelia.util;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

import net.dries007.tfc.client.particle.TFCParticles;
import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.blocks.rock.Ore;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.rock.Rock.BlockType;
import net.dries007.tfc.common.blocks.rock.RockDisplayCategory;
import net.dries007.tfc.common.blocks.soil.ConnectedGrassBlock;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.climate.Climate;
import net.dries007.tfc.util.registry.RegistryRock;
import net.dries007.tfc.world.chunkdata.ChunkData;
import net.dries007.tfc.world.noise.Noise2D;
import net.dries007.tfc.world.noise.OpenSimplex2D;
import net.dries007.tfc.world.settings.RockSettings;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

import tfcregistryapi.util.OreRegistryHelper;
import tfcregistryapi.util.RockRegistryHelper;
import tfcregistryapi.util.registry.RegistryOre;

import belbelia.client.particles.TFCVParticles;
import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.config.Config;

import static belbelia.common.blocks.TFCVBlockStateProperties.CHARRED;
import static belbelia.common.blocks.TFCVBlockStateProperties.SCORCHED;

public class TFCVHelpers
{
    /**
     * Order is north, south, east, west; the array is public and mutable, so callers must not
     * write into it.
     */
    public static final Direction[] DIRECTIONS_HORIZONTAL = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
    /**
     * Lower-cased names of every Ore.Grade value, used by stripGradePrefix to recognise a leading
     * grade word in an item path.
     */
    public static final Set<String> GRADE_PREFIXES = Arrays.stream(Ore.Grade.values())
            .map(g -> g.name().toLowerCase(Locale.ROOT))
            .collect(Collectors.toSet());
    /**
     * Alias of the mod's block-state property, so callers can reach it through this class.
     */
    public static final IntegerProperty MINERAL_AMOUNT = TFCVBlockStateProperties.MINERAL_AMOUNT;
    /**
     * Returned by getMatchingRockTypeOrDefault, and so by getRockTypeAtLocation, when a raw rock
     * block has no entry in the reverse lookup.
     */
    public static final RegistryRock DEFAULT_ROCK = Rock.ANDESITE;
    public static final RegistryRock DEFAULT_INTRUSIVE_ROCK = Rock.GRANITE;
    public static final RegistryRock DEFAULT_EXTRUSIVE_ROCK = Rock.BASALT;
    /**
     * Per dimension, the rock resolved for each exact position by getRockTypeAtLocation; this
     * class writes an entry once and never replaces or removes it.
     */
    public static final ConcurrentMap<ResourceKey<Level>, ConcurrentMap<BlockPos, RegistryRock>> ROCK_TYPE_CACHE = new ConcurrentHashMap<>();
    /**
     * Per block type, each rock block mapped back to the rock that owns it; filled by
     * ensureReverseCacheBuilt and read by getMatchingRockType.
     */
    public static final ConcurrentMap<BlockType, ConcurrentMap<Block, RegistryRock>> REVERSE_ROCK_LOOKUP = new ConcurrentHashMap<>();
    /**
     * Set once REVERSE_ROCK_LOOKUP is filled, so no thread reads it while another is filling it.
     */
    private static volatile boolean REVERSE_ROCK_LOOKUP_BUILT = false;
    public static final ConcurrentMap<Item, RegistryOre> CACHED_ORE_ITEMS = new ConcurrentHashMap<>();
    /**
     * One ExposureMap per chunk of each level, keyed by ChunkPos.toLong(). The levels are weak keys,
     * so a world that is left takes its maps with it. These are plain maps rather than the
     * concurrent maps used above.
     */
    private static final Map<ServerLevel, Long2ObjectMap<ExposureMap>> EXPOSURE_CACHE = new WeakHashMap<>();
    /**
     * Charring tables made by createCharringTable; as static fields they stay null until something
     * assigns them.
     */
    public static CharringTable LAVA_TABLE;
    public static CharringTable FIRE_TABLE;

    /**
     * @return A resource location with the belbelia namespace
     */
    public static ResourceLocation identifier(String path)
    {
        return resourceLocation("belbelia", path);
    }

    /**
     * @return A resource location with the minecraft namespace
     */
    public static ResourceLocation identifierMC(String path)
    {
        return resourceLocation("minecraft", path);
    }

    /**
     * @return A resource location with the string split by {@code :}
     */
    public static ResourceLocation resourceLocation(String id)
    {
        // Text without a colon gets the minecraft namespace, and text that is not a valid location
        // makes parse throw.
        return ResourceLocation.parse(id);
    }

    public static ResourceLocation resourceLocation(String domain, String path)
    {
        return ResourceLocation.fromNamespaceAndPath(domain, path);
    }

    public static double nextDoubleBetween(RandomSource random, double min, double max)
    {
        // Uniform in [min, max): with min 2, max 5 and a draw of 0.5 the result is 2 + 0.5 * 3 =
        // 3.5.
        return min + random.nextDouble() * (max - min);
    }

    /**
     * Double-checked build: reading the volatile flag outside the lock lets later calls return
     * without synchronising once the lookup exists.
     */
    public static void ensureReverseCacheBuilt()
    {
        if (REVERSE_ROCK_LOOKUP_BUILT) return; // fast-path

        synchronized (REVERSE_ROCK_LOOKUP)
        {
            // Checked again under the lock because another thread may have finished the build
            // while this one waited.
            if (REVERSE_ROCK_LOOKUP_BUILT) return;

            for (RegistryRock rock : RockRegistryHelper.getAllRockValues())
            {
                for (BlockType type : BlockType.values())
                {
                    // A rock may not offer every BlockType; a null supplier, or one that yields
                    // null, is skipped.
                    Supplier<? extends Block> supplier = rock.getBlock(type);
                    if (supplier != null)
                    {
                        Block block = supplier.get();
                        if (block != null)
                        {
                            // If two rocks share one block for the same type, the rock iterated
                            // later overwrites the earlier one.
                            REVERSE_ROCK_LOOKUP
                                    .computeIfAbsent(type, t -> new ConcurrentHashMap<>())
                                    .put(block, rock);
                        }
                    }
                }
            }
            // Left unset while nothing was found, so the next call tries again.
            REVERSE_ROCK_LOOKUP_BUILT = !REVERSE_ROCK_LOOKUP.isEmpty();
        }
    }

    public static RegistryRock getMatchingRockType(Block lookupBlock, BlockType lookupBlockType)
    {
        // Builds the lookup on first use; the result is null when the type has no map or the block
        // belongs to no rock.
        ensureReverseCacheBuilt();
        Map<Block, RegistryRock> typeMap = REVERSE_ROCK_LOOKUP.get(lookupBlockType);
        if (typeMap == null) return null;
        return typeMap.get(lookupBlock);
    }

    public static RegistryRock getMatchingRockTypeOrDefault(Block lookupBlock, BlockType lookupBlockType)
    {
        RegistryRock rock = getMatchingRockType(lookupBlock, lookupBlockType);
        return rock != null ? rock : DEFAULT_ROCK;
    }

    public static RegistryRock getRockTypeAtLocation(Level level, BlockPos pos)
    {
        // A position that is not loaded, or whose chunk data is not fully generated, answers
        // basalt without caching, so a later call made once the chunk is ready gets the real rock.
        ChunkData data = ChunkData.get(level, pos);
        if (!level.isLoaded(pos) || data.status() != ChunkData.Status.FULL)
            return Rock.BASALT; // By default, assume basalt.
        // Two-level memo, by dimension and then by exact position; the first lookup at a position
        // reads the rock layers there, takes their raw block and maps it back to a rock, falling
        // to andesite if none matches.
        return ROCK_TYPE_CACHE
                .computeIfAbsent(level.dimension(), d -> new ConcurrentHashMap<>())
                .computeIfAbsent(pos, p ->
                {
                    final RockSettings localRock = ChunkData.get(level, p).getRockData().getRock(p);
                    final Block rawBlock = localRock.raw();
                    return getMatchingRockTypeOrDefault(rawBlock, BlockType.RAW);
                });
    }

    public static RegistryRock getRockTypeAtMantle(Level level, BlockPos pos)
    {
        // Samples eight blocks above the bottom of the world in the same column, for example y -56
        // when the minimum build height is -64.
        final int minY = level.getMinBuildHeight() + 8;
        final BlockPos lowestPos = new BlockPos(pos.getX(), minY, pos.getZ());
        return getRockTypeAtLocation(level, lowestPos);
    }

    /**
     * Acts as a scaling factor against how fast minerals replenish for different types of rock
     */
    public static double replenishmentFactor(Level level, BlockPos pos)
    {
        // Any category not listed here falls to 1, which leaves replenishment unscaled.
        return switch (getRockTypeAtMantle(level, pos).displayCategory())
        {
            case FELSIC_IGNEOUS_EXTRUSIVE, FELSIC_IGNEOUS_INTRUSIVE ->  Config.COMMON.replenishmentFactorFelsic.get();
            case INTERMEDIATE_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE -> Config.COMMON.replenishmentFactorIntermediate.get();
            case MAFIC_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_INTRUSIVE -> Config.COMMON.replenishmentFactorMafic.get();
            case METAMORPHIC -> Config.COMMON.replenishmentFactorMetamorphic.get();
            case SEDIMENTARY -> Config.COMMON.replenishmentFactorSedimentary.get();
            default -> 1D;
        };
    }

    public static Noise2D wideNoise(long seed, int min, int max)
    {
        // Two octaves at spread 0.05, with the output range shifted up by 63; for example min -10
        // and max 20 give a range of 53 to 83.
        return new OpenSimplex2D(seed).octaves(2).spread(0.05f).scaled(63 + min, 63 + max);
    }

    public static void spawnSmoke(ServerLevel level, BlockPos pos, FluidState state, RandomSource random, RockDisplayCategory category)
    {
        // Base smoke level by category: felsic rock gives the most, mafic the least, and every
        // other category gives 2.
        int smokeLevel = switch (category) {
            case FELSIC_IGNEOUS_EXTRUSIVE, FELSIC_IGNEOUS_INTRUSIVE -> 4;
            case INTERMEDIATE_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE -> 3;
            case MAFIC_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_INTRUSIVE -> 1;
            default -> 2;
        };

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.0;
        double z = pos.getZ() + 0.5;
        // Open sky adds one, so felsic rock under the sky reaches 5; the particle type index is
        // clamped back to 4 below, but the counts and the large-smoke chance use the full value.
        int smoke = level.canSeeSky(pos) ? smokeLevel + 1 : smokeLevel + 0;
        level.playSound(null, x, y, z, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.5f + random.nextFloat(), random.nextFloat() * 0.7f + 0.6f);
        for (int i = 0; i < 1 + random.nextInt(3); i++)
        {
            level.sendParticles(TFCParticles.SMOKES.get(Mth.clamp(smoke, 0, 4)).get(), x + Helpers.triangle(random) * 0.5f, y + random.nextDouble(), z + Helpers.triangle(random) * 0.5f, 1, 0, 0.07, 0, 1);
        }
        for (int i = 0; i < random.nextInt(4 + smoke); i++)
        {
            level.sendParticles(ParticleTypes.SMOKE, x + Helpers.triangle(random) * 0.5f, y + random.nextDouble(), z + Helpers.triangle(random) * 0.5f, 1, 0, 0.005, 0, 1);
        }
        // Worked cases: at smoke 5, nextInt(1) is always 0, so large smoke always appears; at
        // smoke 1, nextInt(5) passes on 0 or 1, which is 2 times in 5.
        if (random.nextInt(6 - smoke) <= 1)
        {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x + Helpers.triangle(random) * 0.5f, y + random.nextDouble(), z + Helpers.triangle(random) * 0.5f, 1, 0, 0.005, 0, 1);
        }
    }

    /**
     * Return the slope find distance for lava at the given position, based on the rock type at the mantle.
     * @return int
     */
    public static int getSlopeFindDistance(Level level, @Nullable BlockPos pos)
    {
        // ultraWarm dimensions ignore the position and the rock and return a fixed 4; elsewhere a
        // null position returns 2 with no rock lookup.
        if (level.dimensionType().ultraWarm() || pos == null)
        {
            return level.dimensionType().ultraWarm() ? 4 : 2;
        }

        return switch (getRockTypeAtMantle(level, pos).displayCategory()) {
            case FELSIC_IGNEOUS_EXTRUSIVE, FELSIC_IGNEOUS_INTRUSIVE -> Config.COMMON.slopeDistanceFelsic.get();
            case INTERMEDIATE_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE -> Config.COMMON.slopeDistanceIntermediate.get();
            case MAFIC_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_INTRUSIVE -> Config.COMMON.slopeDistanceMafic.get();
            case METAMORPHIC -> Config.COMMON.slopeDistanceMetamorphic.get();
            case SEDIMENTARY -> Config.COMMON.slopeDistanceSedimentary.get();
            default -> 2;
        };
    }

    /**
     * Return the drop off for lava at the given position, based on the rock type at the mantle.
     * @return int
     */
    public static int getDropOff(Level level, @Nullable BlockPos pos)
    {
        // Same shortcut as the slope distance, with 1 for ultraWarm dimensions and 2 for a null
        // position.
        if (level.dimensionType().ultraWarm() || pos == null)
        {
            return level.dimensionType().ultraWarm() ? 1 : 2;
        }

        return switch (getRockTypeAtMantle(level, pos).displayCategory()) {
            case FELSIC_IGNEOUS_EXTRUSIVE, FELSIC_IGNEOUS_INTRUSIVE -> Config.COMMON.dropOffFelsic.get();
            case INTERMEDIATE_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE -> Config.COMMON.dropOffIntermediate.get();
            case MAFIC_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_INTRUSIVE -> Config.COMMON.dropOffMafic.get();
            case METAMORPHIC -> Config.COMMON.dropOffMetamorphic.get();
            case SEDIMENTARY -> Config.COMMON.dropOffSedimentary.get();
            default -> 2;
        };
    }

    /**
     * Return the tick delay for lava at the given position, based on the rock type at the mantle.
     * @return int
     */
    public static int getTickDelay(Level level, @Nullable BlockPos pos)
    {
        // Same shortcut with 10 ticks for ultraWarm dimensions and 30 for a null position; the
        // category switch also defaults to 30.
        if (level.dimensionType().ultraWarm() || pos == null)
        {
            return level.dimensionType().ultraWarm() ? 10 : 30;
        }

        return switch (getRockTypeAtMantle(level, pos).displayCategory()) {
            case FELSIC_IGNEOUS_EXTRUSIVE, FELSIC_IGNEOUS_INTRUSIVE -> Config.COMMON.tickDelayFelsic.get();
            case INTERMEDIATE_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE -> Config.COMMON.tickDelayIntermediate.get();
            case MAFIC_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_INTRUSIVE -> Config.COMMON.tickDelayMafic.get();
            case METAMORPHIC -> Config.COMMON.tickDelayMetamorphic.get();
            case SEDIMENTARY -> Config.COMMON.tickDelaySedimentary.get();
            default -> 30;
        };
    }

    /**
     * Unlike the lava tuning methods this has no ultraWarm or null shortcut, so pos must be
     * non-null.
     */
    public static double getIntensityFactor(Level level, BlockPos pos)
    {
        return switch (getRockTypeAtMantle(level, pos).displayCategory()) {
            case FELSIC_IGNEOUS_EXTRUSIVE, FELSIC_IGNEOUS_INTRUSIVE -> Config.COMMON.felsicVolcanoIntensityFactor.get();
            case INTERMEDIATE_IGNEOUS_EXTRUSIVE, INTERMEDIATE_IGNEOUS_INTRUSIVE -> Config.COMMON.intermediateVolcanoIntensityFactor.get();
            case MAFIC_IGNEOUS_EXTRUSIVE, MAFIC_IGNEOUS_INTRUSIVE -> Config.COMMON.maficVolcanoIntensityFactor.get();
            case METAMORPHIC -> Config.COMMON.metamorphicVolcanoIntensityFactor.get();
            case SEDIMENTARY -> Config.COMMON.sedimentaryVolcanoIntensityFactor.get();
            default -> 1D;
        };
    }

    public static <T extends ParticleOptions> void sendParticles(ServerLevel level, T type, BlockPos pos, double checkRadius, double x, double y, double z)
    {
        // The filter compares the true distance to the block's minimum corner, not its centre,
        // against checkRadius; each player in range gets a separate packet with zero offsets and
        // speed 1.
        for (final ServerPlayer player : level.getPlayers(p -> Math.sqrt(p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ())) < checkRadius))
        {
            sendParticles(level, player, type, x, y, z, 0, 0, 0, 1);
        }
    }

    public static <T extends ParticleOptions> void sendParticles(ServerLevel level, T type, Vec3 pos, double checkRadius, double x, double y, double z)
    {
        // Same as the BlockPos form, but the distance is measured from the exact Vec3.
        for (final ServerPlayer player : level.getPlayers(p -> Math.sqrt(p.distanceToSqr(pos)) < checkRadius))
        {
            sendParticles(level, player, type, x, y, z, 0, 0, 0, 1);
        }
    }

    /**
     * Like the plain BlockPos form, but the given offsets are passed through to every player's
     * packet.
     */
    public static <T extends ParticleOptions> void sendParticles(ServerLevel level, T type, BlockPos pos, double checkRadius, double x, double y, double z, double xOffset, double yOffset, double zOffset)
    {
        for (final ServerPlayer player : level.getPlayers(p -> Math.sqrt(p.distanceToSqr(pos.getX(), pos.getY(), pos.getZ())) < checkRadius))
        {
            sendParticles(level, player, type, x, y, z, xOffset, yOffset, zOffset, 1);
        }
    }

    public static <T extends ParticleOptions> void sendParticles(ServerLevel level, T type, Vec3 pos, double checkRadius, double x, double y, double z, double xOffset, double yOffset, double zOffset)
    {
        for (final ServerPlayer player : level.getPlayers(p -> Math.sqrt(p.distanceToSqr(pos)) < checkRadius))
        {
            sendParticles(level, player, type, x, y, z, xOffset, yOffset, zOffset, 1);
        }
    }

    /**
     * The short forms set missing offsets to zero and speed to 1; every path ends in the packet
     * overload below.
     */
    public static <T extends ParticleOptions> boolean sendParticles(ServerLevel level, ServerPlayer player, T type, double x, double y, double z)
    {
        return sendParticles(level, player, type, x, y, z, 0, 0, 0, 1);
    }

    public static <T extends ParticleOptions> boolean sendParticles(ServerLevel level, ServerPlayer player, T type, double x, double y, double z, float speed)
    {
        return sendParticles(level, player, type, x, y, z, 0, 0, 0, speed);
    }

    public static <T extends ParticleOptions> boolean sendParticles(ServerLevel level, ServerPlayer player, T type, double x, double y, double z, double xOffset, double yOffset, double zOffset)
    {
        return sendParticles(level, player, type, x, y, z, xOffset, yOffset, zOffset, 1);
    }

    public static <T extends ParticleOptions> boolean sendParticles(ServerLevel level, ServerPlayer player, T type, double x, double y, double z, double xOffset, double yOffset, double zOffset, float speed)
    {
        // One particle per packet, with the offsets narrowed to float and true passed for the
        // packet's override-limiter flag.
        Packet<?> packet = new ClientboundLevelParticlesPacket(type, true, x, y, z, (float) xOffset, (float) yOffset, (float) zOffset, speed, 1);
        return sendParticles(level, player, packet);
    }

    public static boolean sendParticles(ServerLevel level, ServerPlayer player, Packet<?> packet)
    {
        // A player in another level gets nothing and the call returns false, so callers can tell
        // whether a packet went out.
        if (player.level() != level)
        {
            return false;
        }
        else
        {
            player.connection.send(packet);
            return true;
        }
    }

    /**
     * Picks a Block with the tag, and optional filters, matching the given ore.
     * @param filters optional comma-separated list of strings, words in here will be used to filter ore blocks. Case-insensitive.
     *                <ul>
     *                <li>"andesite" -> chooses "tfg:stones/raw/andesite/kimberlite", and so on, but won't filter by grade.
     *                <li>"rich,podzol" -> looks for an ore block that is rich, and from podzol, like "tfc:ore/rich_small_cassiterite/natural_podzol".
     *                <li>"poor" -> a poor ore, doesn't matter which rock, returns the first it finds.
     *                </ul>
     */
    public static Optional<Block> getOreBlock(RegistryOre ore, TagKey<Block> tag, String filters, boolean whitelist, boolean includeMinecraft) {
        // Break comma-separated filter string into list of trimmed filters
        List<String> filterList = Collections.emptyList();
        // A null or empty string gives an empty list, and blank entries are dropped: "rich,
        // ,podzol" becomes [rich, podzol].
        if (filters != null && !filters.isEmpty()) {
            filterList = Arrays.stream(filters.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .toList();
        }
        return getOreBlock(ore, tag, filterList, whitelist, includeMinecraft);
    }

    public static Optional<Block> getOreBlock(RegistryOre ore, TagKey<Block> tag, List<String> filters, boolean whitelist, boolean includeMinecraft) {
        String oreName = ore.getSerializedName();
        // The grade is the first filter equal to poor, normal or rich, ignoring case, and null if
        // there is none.
        String grade = filters.stream()
                .filter(f -> f.equalsIgnoreCase("poor") || f.equalsIgnoreCase("normal") || f.equalsIgnoreCase("rich"))
                .findFirst()
                .orElse(null);
        // The rock word is the first filter that is not the grade; with no grade,
        // equalsIgnoreCase(null) is false, so the first filter of all becomes the rock word. For
        // "rich,podzol" the grade is rich and the rock word is podzol.
        String rockName = filters.stream()
                .filter(f -> !f.equalsIgnoreCase(grade))
                .findFirst()
                .orElse(null);

        Block foundExact = null;
        Block foundFallback = null;

        // Walks the tag in its registry order, so the fallback is whichever qualifying block comes
        // first in that order; an empty or unbound tag yields Optional.empty().
        for (var holder : BuiltInRegistries.BLOCK.getTagOrEmpty(tag)) {
            Block block = holder.value();
            ResourceLocation blockKey = BuiltInRegistries.BLOCK.getKey(block);

            // Blocks in the minecraft namespace count only when includeMinecraft is set.
            if (!includeMinecraft && "minecraft".equals(blockKey.getNamespace())) {
                continue;
            }

            String path = blockKey.getPath();
            // The ore name, and the grade if given, must each appear as a whole path word; the
            // path ore/normal_cassiterite/andesite splits into ore, normal, cassiterite and
            // andesite.
            if (!containsWholeWord(path, oreName)) {
                continue;
            }
            if (grade != null && !containsWholeWord(path, grade)) {
                continue;
            }

            // With no rock word an exact match is impossible, so the first block that passes the
            // ore and grade checks is returned.
            boolean rockMatch = rockName != null && containsWholeWord(path, rockName);

            if (rockMatch) {
                // Perfect match!
                foundExact = block;
                break;
            } else if (foundFallback == null) {
                // Save the first grade+ore-only match as a fallback
                foundFallback = block;
            }
        }

        if (foundExact != null) {
            return Optional.of(foundExact);
        } else if (foundFallback != null) {
            return Optional.of(foundFallback);
        }
        return Optional.empty();
    }

    // Whole-substring matcher (word at a time split by '_' or '/')
    public static boolean containsWholeWord(String path, String filter) {
        // Splits on both separators and compares each part, so "small_cassiterite" matches the
        // filter "cassiterite" but not "cass"; a filter that itself holds '_' or '/' can never
        // equal a single part.
        return Arrays.stream(path.split("[_/]"))
                .anyMatch(part -> part.equalsIgnoreCase(filter));
    }

    public static String stripGradePrefix(String name)
    {
        // Only the first word is tested, and a name with no underscore or with one at index 0 is
        // returned unchanged; if rich is a grade name, "rich_cassiterite" becomes "cassiterite".
        int underscore = name.indexOf('_');
        if (underscore > 0)
        {
            String prefix = name.substring(0, underscore);
            if (GRADE_PREFIXES.contains(prefix))
            {
                return name.substring(underscore + 1);
            }
        }
        return name;
    }

    public static RegistryOre getOreFromStack(ItemStack stack)
    {
        // An empty stack has no ore and returns null before any registry lookup.
        if (stack.isEmpty())
            return null;

        Item item = stack.getItem();
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        if (key == null) return null;

        String path = key.getPath();
        // Keeps the text after the last slash, so "ore/poor_cassiterite" becomes
        // "poor_cassiterite" before its grade word is stripped.
        String substring = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;
        String name = stripGradePrefix(substring);
        return OreRegistryHelper.getOreValue(name);
    }

    /**
     * Returns a {@code BlockPos} from the given Vec.
     * @see #blockPos(double, double, double)
     */
    public static BlockPos blockPos(Vec3 pos)
    {
        // The block that contains the point, so (-0.5, 64, -1.2) becomes (-1, 64, -2).
        return BlockPos.containing(pos.x(), pos.y(), pos.z());
    }

    /**
     * Returns the {@code BlockPos} of the block that holds the point. Each coordinate is floored,
     * so negative fractions round down rather than toward zero.
     * <br><br>
     * <blockquote><pre>
     *     blockPos(0.5, 1.5, 4);    // (0, 1, 4)
     *     blockPos(-0.5, 64, -1.2); // (-1, 64, -2)
     * </pre></blockquote>
     */
    public static BlockPos blockPos(double x, double y, double z)
    {
        return BlockPos.containing(x, y, z);
    }

    public static boolean applyCharredOrDestroy(ServerLevel level, BlockPos pos, BlockState state) {
        // States without the charred property are left unchanged and return false.
        if (!state.hasProperty(CHARRED)) return false;

        final ChunkPos cp = new ChunkPos(pos);
        // Uses the shared per-level exposure map for this chunk, refilled when it is more than 200
        // ticks old.
        final ExposureMap map = getOrUpdateExposureMap(level, cp, level.getGameTime(), 200);

        final int lx = pos.getX() & 15;
        final int lz = pos.getZ() & 15;
        // A block more than one below the lowest top block around its column counts as buried: if
        // that lowest top block is at y 63, only y 62 and above go on.
        if (pos.getY() < map.minSurface[lx][lz] - 1) return false;

        int current = state.getValue(CHARRED);
        // Below full charring (10) the level rises by one, and the snowy flag is cleared on states
        // that have it.
        if (current < 10)
        {
            level.setBlockAndUpdate(pos,
                    state.setValue(CHARRED, current + 1)
                            .trySetValue(ConnectedGrassBlock.SNOWY, false));
        }
        else
        {
           // At level 10 the block is destroyed without drops, except that a scorched log survives
           // nine times in ten and returns false.
           if (Helpers.isBlock(state, BlockTags.LOGS) && state.hasProperty(SCORCHED) && state.getValue(SCORCHED))
           {
               if (level.getRandom().nextFloat() > 0.1f) return false; // Only a small chance of destroying a tree entirely
           }
           level.destroyBlock(pos, false);
        }
        // True whenever the block was charred further or destroyed.
        return true;
    }

    /**
     * Arrays indexed by Chebyshev distance 1 to maxRadius; slot 0 keeps its defaults (chance 0,
     * cap 0, null list), so every loop starts at 1.
     */
    public record CharringTable(float[] chanceByDist, int[] maxAllowedByDist, List<BlockPos>[] shellOffsets) {}

    public static CharringTable createCharringTable(int maxRadius)
    {
        float[] chance = new float[maxRadius + 1];
        int[] maxAllowed = new int[maxRadius + 1];
        List<BlockPos>[] shells = new List[maxRadius + 1];

        for (int dist = 1; dist <= maxRadius; dist++)
        {
            // Falls linearly with distance; for maxRadius 4 the chances are 0.8, 0.6, 0.4 and 0.2.
            chance[dist] = 1.0f - ((float) dist / (maxRadius + 1));
            float t = (dist - 1) / (float) (maxRadius - 1);
            // The cap falls from 10 at distance 1 to at least 1 at the edge; for maxRadius 4, t is
            // 0, 1/3, 2/3 and 1, giving caps 10, 7, 3 and 1.
            maxAllowed[dist] = Mth.clamp(Math.round(10f * (1.0f - t)), 1, 10);

            // Pre-calculate the shell offsets for this distance
            List<BlockPos> list = new ArrayList<>();
            // Cubic shells by Chebyshev distance: a shell at distance d holds (2d+1)^3 - (2d-1)^3
            // offsets, which is 26 for d = 1 and 98 for d = 2.
            for (int dx = -dist; dx <= dist; dx++)
            {
                for (int dy = -dist; dy <= dist; dy++)
                {
                    for (int dz = -dist; dz <= dist; dz++)
                    {
                        // Only include the outer shell (where the max coordinate is exactly dist)
                        if (Math.abs(dx) == dist || Math.abs(dy) == dist || Math.abs(dz) == dist)
                        {
                            list.add(new BlockPos(dx, dy, dz));
                        }
                    }
                }
            }
            shells[dist] = list;
        }
        return new CharringTable(chance, maxAllowed, shells);
    }

    public static void tryCharNearbyBlocks(ServerLevel level, BlockPos firePos, RandomSource random, CharringTable table, int maxRadius)
    {
        // Create a per-fire cache for exposure maps so we don't hit the global cache for every block within the char radius.
        Long2ObjectMap<ExposureMap> localExposureCache = new Long2ObjectOpenHashMap<>();
        // One game time for the whole call, so every refresh check in it uses the same tick.
        final long now = level.getGameTime();

        for (int dist = 1; dist <= maxRadius; dist++)
        {
            final float chance = table.chanceByDist()[dist];
            final int maxAllowed = table.maxAllowedByDist()[dist];

            for (BlockPos offset : table.shellOffsets()[dist])
            {
                final BlockPos target = firePos.offset(offset);
                final int y = target.getY();
                // Shell offsets can reach outside the build height; those targets are skipped
                // before any chunk access.
                if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) continue;

                final long chunkKey = ChunkPos.asLong(target);
                ExposureMap map = localExposureCache.get(chunkKey);
                if (map == null)
                {
                    final ChunkPos cp = new ChunkPos(chunkKey);
                    map = getOrUpdateExposureMap(level, cp, now, 200);
                    localExposureCache.put(chunkKey, map);
                }

                final int lx = target.getX() & 15;
                final int lz = target.getZ() & 15;
                // Same buried-block rule as applyCharredOrDestroy, using the exposure map of the
                // target's own chunk.
                if (y < map.minSurface[lx][lz] - 1) continue;

                // Reads the state straight from the chunk section with local coordinates from the
                // low four bits; a null or all-air section cannot hold a charrable block, so it is
                // skipped.
                final ChunkAccess chunk = level.getChunk(target);
                final int sectionIndex = level.getSectionIndex(y);
                final LevelChunkSection section = chunk.getSection(sectionIndex);
                if (section == null || section.hasOnlyAir()) continue;

                final int ly = y & 15;
                final BlockState state = section.getBlockState(lx, ly, lz);
                if (!state.hasProperty(CHARRED)) continue;

                // The roll is made only for exposed charrable blocks; with maxRadius 4, a block at
                // distance 2 passes 60% of the time.
                if (random.nextFloat() >= chance) continue;

                int current = state.getValue(CHARRED);
                // A block below its distance's cap gains one level, blocks from the cap up to 9
                // stay as they are, and fully charred blocks with the scorched property become
                // scorched. With cap 7: level 6 becomes 7, level 7 stays, level 10 turns scorched.
                if (current < maxAllowed)
                {
                    level.setBlockAndUpdate(target,
                            state.setValue(CHARRED, current + 1)
                                    .trySetValue(ConnectedGrassBlock.SNOWY, false));
                    sendCharringParticles(level, target, random);
                }
                else if (current >= 10 && state.hasProperty(SCORCHED))
                {
                    level.setBlockAndUpdate(target,
                            state.setValue(SCORCHED, true)
                                    .trySetValue(ConnectedGrassBlock.SNOWY, false));
                    sendCharringParticles(level, target, random);
                }
            }
        }
    }

    public static void applyLavaCharring(ServerLevel level, BlockPos lavaPos, RandomSource random, CharringTable table, int maxRadius) {
        // Blocks touching the lava are pushed straight to fully charred, or turned scorched if already fully charred
        for (Direction dir : Direction.values()) {
            // The six face neighbours skip the roll and the exposure check and jump straight to
            // level 10, or become scorched if already there.
            BlockPos target = lavaPos.relative(dir);
            BlockState state = level.getBlockState(target);
            if (!state.hasProperty(CHARRED)) continue;

            int charred = state.getValue(CHARRED);
            if (charred < 10) {
                level.setBlockAndUpdate(target,
                        state.setValue(CHARRED, 10)
                                .trySetValue(ConnectedGrassBlock.SNOWY, false));
                sendCharringParticles(level, target, random);
            } else if (state.hasProperty(SCORCHED)) {
                level.setBlockAndUpdate(target,
                        state.setValue(SCORCHED, true)
                                .trySetValue(ConnectedGrassBlock.SNOWY, false));
                sendCharringParticles(level, target, random);
            }
        }

        // Then the same shell pass as tryCharNearbyBlocks. Face neighbours also lie in the
        // distance-1 shell and are read afresh from the section, so one just raised to 10 can turn
        // scorched in the same call if it is exposed, has the property and passes the roll.
        final Long2ObjectMap<ExposureMap> localExposureCache = new Long2ObjectOpenHashMap<>();
        final long now = level.getGameTime();

        for (int dist = 1; dist <= maxRadius; dist++)
        {
            final float chance = table.chanceByDist()[dist];
            final int maxAllowed = table.maxAllowedByDist()[dist];

            for (BlockPos offset : table.shellOffsets()[dist])
            {
                final BlockPos target = lavaPos.offset(offset);
                final int y = target.getY();
                if (y < level.getMinBuildHeight() || y >= level.getMaxBuildHeight()) continue;

                final long chunkKey = ChunkPos.asLong(target);
                ExposureMap map = localExposureCache.get(chunkKey);
                if (map == null)
                {
                    final ChunkPos cp = new ChunkPos(chunkKey);
                    map = getOrUpdateExposureMap(level, cp, now, 200);
                    localExposureCache.put(chunkKey, map);
                }

                final int lx = target.getX() & 15;
                final int lz = target.getZ() & 15;
                if (y < map.minSurface[lx][lz] - 1) continue;

                final ChunkAccess chunk = level.getChunk(target);
                final int sectionIndex = level.getSectionIndex(y);
                final LevelChunkSection section = chunk.getSection(sectionIndex);
                if (section == null || section.hasOnlyAir()) continue;

                final int ly = y & 15;
                final BlockState state = section.getBlockState(lx, ly, lz);
                if (!state.hasProperty(CHARRED)) continue;

                if (random.nextFloat() >= chance) continue;

                int current = state.getValue(CHARRED);
                if (current < maxAllowed)
                {
                    level.setBlockAndUpdate(target,
                            state.setValue(CHARRED, current + 1)
                                    .trySetValue(ConnectedGrassBlock.SNOWY, false));
                    sendCharringParticles(level, target, random);
                }
                else if (current >= 10 && state.hasProperty(SCORCHED))
                {
                    level.setBlockAndUpdate(target,
                            state.setValue(SCORCHED, true)
                                    .trySetValue(ConnectedGrassBlock.SNOWY, false));
                    sendCharringParticles(level, target, random);
                }
            }
        }
    }

    public static void sendCharringParticles(ServerLevel level, BlockPos target, RandomSource random)
    {
        // Only do it if possible to spawn particles
        if (level.getBlockState(target.above()).isSolid()) return;

        // Only players within 8 blocks (squared distance under 64 to the block's minimum corner)
        // get particles; each draws its own counts and positions, so nearby players see different
        // patterns.
        for (ServerPlayer player : level.getPlayers(p -> p.distanceToSqr(target.getX(), target.getY(), target.getZ()) < 64D))
        {
            int smokeParticleCount = random.nextIntBetweenInclusive(4, 11);
            int fireParticleCount = random.nextIntBetweenInclusive(2, 7);

            double x = target.getX();
            double y = target.getY();
            double z = target.getZ();

            // Both loops are inclusive, giving 5 to 12 smoke and 3 to 8 flame particles per
            // player.
            for (int p = 0; p <= smokeParticleCount; p++)
            {
                double xp = x + Helpers.triangle(random) * 0.5D;
                double yp = y + 1 + Helpers.triangle(random) * 0.25D;
                double zp = z + Helpers.triangle(random) * 0.5D;
                // Each puff gets a random vertical offset up to 0.3 and a random speed up to 0.05.
                sendParticles(level, player, ParticleTypes.SMOKE, xp, yp, zp, 0, random.nextFloat() * 0.3f, 0, random.nextFloat() * 0.05f);
            }
            for (int p = 0; p <= fireParticleCount; p++)
            {
                double xp = x + Helpers.triangle(random) * 0.5D;
                double yp = y + 1 + Helpers.triangle(random) * 0.25D;
                double zp = z + Helpers.triangle(random) * 0.5D;
                sendParticles(level, player, ParticleTypes.SMALL_FLAME, xp, yp, zp, 0, random.nextFloat() * 0.3f, 0, random.nextFloat() * 0.05f);
            }
        }
    }

    /**
     * Create a bounding box to be used with AABBs, getEntities, etc.
     * @param size The size (height) of the bounding box
     * @param x Coordinate where we want the box to be
     * @param y Coordinate where we want the box to be
     * @param z Coordinate where we want the box to be
     */
    public static AABB makeBoundingBox(double size, double x, double y, double z)
    {
        // Size sets both the horizontal width and the height: size 2 at (0, 64, 0) gives a box
        // from (-1, 64, -1) to (1, 66, 1).
        double half = size / 2F;
        double x0 = x - half;
        double z0 = z - half;
        double x1 = x + half;
        double y1 = y + size;
        double z1 = z + half;
        return new AABB(x0, y, z0, x1, y1, z1);
    }

    /**
     * Does the fluid state contain lava
     * @param level The level
     * @param pos   The position, must be loaded
     */
    public static boolean isLavaAt(Level level, BlockPos pos)
    {
        final FluidState fluid = level.getFluidState(pos);
        return isLava(fluid);
    }

    public static boolean isLava(FluidState fluid)
    {
        // True if the fluid is in any one of the three lava tags.
        return Helpers.isFluid(fluid, TFCTags.Fluids.LAVA_LIKE) ||
               Helpers.isFluid(fluid, Tags.Fluids.LAVA) ||
               Helpers.isFluid(fluid, FluidTags.LAVA);
    }

    /**
     * Does the fluid state contain water
     * @param level The level
     * @param pos   The position, must be loaded
     */
    public static boolean isWaterAt(Level level, BlockPos pos)
    {
        final FluidState fluid = level.getFluidState(pos);
        return isWater(fluid);
    }

    public static boolean isWater(FluidState fluid)
    {
        // True if the fluid is in any one of the five water tags.
        return Helpers.isFluid(fluid, TFCTags.Fluids.SALT_WATER) ||
                Helpers.isFluid(fluid, TFCTags.Fluids.WATER_LIKE) ||
               Helpers.isFluid(fluid, TFCTags.Fluids.ANY_INFINITE_WATER) ||
               Helpers.isFluid(fluid, Tags.Fluids.WATER) ||
               Helpers.isFluid(fluid, FluidTags.WATER);
    }

    public static void tryIgniteGrass(ServerLevel level, BlockPos lavaPos, RandomSource random)
    {
        // Does nothing while the fire-tick game rule is off.
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOFIRETICK)) return;

        // tries is 0, 1 or 2 with equal chance: 1 or 2 climbs upward from the lava, while 0 checks
        // three spots beside it instead.
        int tries = random.nextInt(3);
        if (tries > 0)
        {
            BlockPos cursor = lavaPos;
            for (int j = 0; j < tries; j++)
            {
                // Each step rises one block and drifts by -1 to 1 in x and z. Air with a grass
                // face neighbour catches fire and ends the call, a motion-blocking block also ends
                // it, and any other block is passed through.
                cursor = cursor.offset(random.nextInt(3) - 1, 1, random.nextInt(3) - 1);
                if (!level.isLoaded(cursor)) return; // Prevent loading / generating chunks.

                BlockState stateAt = getBlockState(level, cursor);
                if (stateAt.isAir())
                {
                    if (hasGrassNeighbour(level, cursor))
                    {
                        level.setBlockAndUpdate(cursor,
                                BaseFireBlock.getState(level, cursor)
                                        .trySetValue(ConnectedGrassBlock.SNOWY, false));
                        return;
                    }
                }
                else if (stateAt.blocksMotion())
                {
                    return;
                }
            }
        }
        else
        {
            // Three random columns within one block, at the lava's own height; fire goes into the
            // empty space above any grass found, so up to three fires can start.
            for (int k = 0; k < 3; k++)
            {
                BlockPos base = lavaPos.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
                if (!level.isLoaded(base)) return; // Prevent loading / generating chunks.

                BlockPos above = base.above();
                if (level.isEmptyBlock(above) && isGrass(level, base))
                {
                    level.setBlockAndUpdate(above,
                            BaseFireBlock.getState(level, above)
                                    .trySetValue(ConnectedGrassBlock.SNOWY, false));
                }
            }
        }
    }

    /**
     * Returns the level's shared per-chunk map, creating and filling it on first use. The same
     * instance is handed out and mutated on every refresh.
     */
    public static ExposureMap getOrUpdateExposureMap(ServerLevel level, ChunkPos pos, long now, int updateInterval) {
        long key = pos.toLong();

        // Creates the level's map, then the chunk's ExposureMap, on first use.
        Long2ObjectMap<ExposureMap> levelMaps = EXPOSURE_CACHE.computeIfAbsent(level, l -> new Long2ObjectOpenHashMap<>());
        ExposureMap map = levelMaps.get(key);
        if (map == null) {
            map = new ExposureMap();
            levelMaps.put(key, map);
        }

        // A map whose lastUpdateTick is negative is treated as never filled; otherwise, with
        // interval 200, a map filled at tick 1000 is reused through tick 1200 and refilled at
        // 1201.
        if (map.lastUpdateTick < 0L || now - map.lastUpdateTick > updateInterval) {
            updateExposureMap(level, pos, map);
            // The tick is stamped only after the refill.
            map.lastUpdateTick = now;
        }

        return map;
    }

    public static void updateExposureMap(ServerLevel level, ChunkPos pos, ExposureMap map) {
        int chunkX = pos.x;
        int chunkZ = pos.z;
        for (int lx = 0; lx < 16; lx++)
        {
            for (int lz = 0; lz < 16; lz++)
            {
                // Turns chunk and local coordinates into world coordinates by shifting the chunk
                // coordinate left by 4.
                int x = (chunkX << 4) + lx;
                int z = (chunkZ << 4) + lz;
                // The heightmap gives the first free y above the top motion-blocking, non-leaf
                // block, so subtracting 1 gives that top block; the x±1 and z±1 neighbours fall in
                // adjacent chunks at chunk edges.
                int h0 = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                int h1 = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x + 1, z) - 1;
                int h2 = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x - 1, z) - 1;
                int h3 = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z + 1) - 1;
                int h4 = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z - 1) - 1;
                // The lowest of the five, so a column beside a dip counts as exposed down to the
                // dip: tops at 64, 65, 63, 64 and 64 store 63.
                int min = Math.min(h0, Math.min(h1, Math.min(h2, Math.min(h3, h4))));
                map.minSurface[lx][lz] = min;
            }
        }
    }

    public static boolean isGrass(ServerLevel level, BlockPos pos)
    {
        final BlockState state = getBlockState(level, pos);
        // Besides connected grass, any grass-tagged block that can be charred counts as grass.
        return state.getBlock() instanceof ConnectedGrassBlock || (Helpers.isBlock(state, TFCTags.Blocks.GRASS) && state.hasProperty(CHARRED));
    }

    public static boolean hasGrassNeighbour(ServerLevel level, BlockPos pos)
    {
        // Checks all six directions, above and below included, and stops at the first grass found.
        for (Direction dir : Direction.values())
        {
            if (isGrass(level, pos.relative(dir)))
            {
                return true;
            }
        }
        return false;
    }

    public static void spawnSmokeParticlesAbove(BlockState state, Level level, BlockPos pos, RandomSource random)
    {
        // Client config gate; with burn tint off no smoke is made.
        if (!Config.CLIENT.enableBurnTint.get()) return;
        // getValue throws if the state lacks the charred property, so callers must pass a
        // charrable state.
        final int charred = state.getValue(CHARRED);
        // Levels 0 to 3 give no smoke; t then runs from 0 at level 4 to 1 at level 10.
        if (charred <= 3) return;
        final float t = (charred - 4) / 6.0f;

        // Skip ticks that are a multiple of a random interval; higher t => smaller interval
        final int time = 2 + random.nextInt(15 - Mth.lerpInt(t, 0, 14));
        if ((level.getGameTime() % time) == 0L) return;

        // Particle count grows from 0..1 to 2..7 as charring increases
        final int minCount = Mth.lerpInt(t, 0, 2);
        final int maxCount = Mth.lerpInt(t, 1, 7);
        // At level 7 the range is 1 to 4 particles.
        final int particleCount = random.nextIntBetweenInclusive(minCount, maxCount);

        final double x = pos.getX();
        final double y = pos.getY();
        final double z = pos.getZ();

        for (int i = 0; i < particleCount; i++)
        {
            double xp = x + Helpers.triangle(random); // Spread horizontally
            double yp = y + 1 + (Helpers.triangle(random) * 0.05); // Offset slightly into the block
            double zp = z + Helpers.triangle(random);
            // The speed is passed negated, so particles drift down slowly at 0.001 to 0.006 per
            // tick.
            double vy = 0.001 + random.nextFloat() * 0.005f;
            level.addParticle(TFCVParticles.SMOKE.get(), xp, yp, zp, 0, -vy, 0);
        }
    }

    public static void spawnAshParticles(Level level, BlockPos pos, BlockState state, Entity entity)
    {
        // Uncharred blocks shed no ash, and an entity that is standing still sheds none either.
        if (state.getValue(CHARRED) <= 0) return;

        if (entity.getDeltaMovement().length() > 0.001D)
        {
            RandomSource random = level.getRandom();
            // The particle lands within half the entity's width of its position, just above the
            // block's top face.
            float maxHorizontalOffset = entity.getBbWidth() / 2.0f;
            float horizontalOffsetX = (random.nextFloat() * 2.0f - 1.0f); // -1..1
            float verticalOffset = (random.nextFloat() * 0.1f); // Y offset can be small
            float horizontalOffsetZ = (random.nextFloat() * 2.0f - 1.0f); // -1..1

            Vec3 entityPos = entity.position();
            double x = entityPos.x() + (horizontalOffsetX * maxHorizontalOffset);
            double y = pos.getY() + 1 + verticalOffset;
            double z = entityPos.z() + (horizontalOffsetZ * maxHorizontalOffset);

            // One ash particle per call, falling at 0.005 to 0.025.
            level.addParticle(TFCVParticles.ASH.get(), x, y, z, 0.0, -(random.nextFloat() * 0.02f) - 0.005f, 0.0);
        }
    }

    /**
     * Flammability rises as the block gets more charred, scaled by the fire factor (temp and rainfall)
     * @param level The level
     * @param state The blockstate we're checking
     * @param pos The blockpos of our blockstate
     * @return int value determining how flammable the block is (higher is more flammable)
     */
    public static int getFlammability(Level level, BlockState state, BlockPos pos)
    {
        // Charring 0 always gives 5; with a fire factor of 0.5 the top is 27.5, so level 5 gives
        // lerp(0.5, 5, 27.5) = 16.25, cut to 16.
        final int charred = state.getValue(CHARRED);
        final float tNorm = charred / 10.0f; // 0..1
        final float leftMax = 10.0f + 35.0f * getFireFactor(level, pos);
        return (int) Mth.lerp(tNorm, 5.0f, leftMax);
    }

    /**
     * Fire spread rises as the block gets more charred, scaled by the fire factor (temp and rainfall)
     * @param level The level
     * @param state The blockstate we're checking
     * @param pos The blockpos of our blockstate
     * @return int fire spread value of the block
     */
    public static int getFireSpread(Level level, BlockState state, BlockPos pos)
    {
        // With a fire factor of 0.5 the top is 400, so level 5 gives lerp(0.5, 50, 400) = 225.
        final int charred = state.getValue(CHARRED);
        final float tNorm = charred / 10.0f; // 0..1
        final float rightMax = 150.0f + 500.0f * getFireFactor(level, pos);
        return (int) Mth.lerp(tNorm, 50.0f, rightMax);
    }

    public static float getFireFactor(Level level, BlockPos pos)
    {
        final float temperature = Climate.getInstantTemperature(level, pos);
        final float rainfall = ChunkData.get(level, pos).getAverageRainfall(pos);

        // Worked: 15 °C and 150 mm give 0.5 * 0.5 = 0.25; at 0 °C or colder, or with 300 mm or
        // more rain, the factor is 0.
        final float tempFactor = Mth.clamp((temperature - 0f) / 30f, 0f, 1f);
        final float rainFactor = 1f - Mth.clamp(rainfall / 300f, 0f, 1f);

        return tempFactor * rainFactor; // Closer to 1 the hotter and drier it is.
    }

    public static void rejuvenateCharredBlock(BlockState state, ServerLevel level, BlockPos pos)
    {
        if (!state.hasProperty(CHARRED)) return;
        final int charred = state.getValue(CHARRED);
        if (charred <= 0) return;

        // Config bounds are swapped if reversed and raised to at least 1, so the inclusive random
        // range is valid and the interval can never be 0.
        int lower = Config.COMMON.rejuvenationLowerBound.get();
        int upper = Config.COMMON.rejuvenationUpperBound.get();
        if (lower > upper) { int tmp = lower; lower = upper; upper = tmp; }
        lower = Math.max(1, lower);
        upper = Math.max(1, upper);

        final int baseInterval = level.getRandom().nextIntBetweenInclusive(lower, upper);

        // tweak these weights to change sensitivity
        final float TEMP_WEIGHT = 0.8f;        // weight for temperature above 15 C
        final float AVG_RAIN_WEIGHT = 0.8f;    // avgContribution in 0..0.8 (scaled from 0..500 mm)
        final float INST_RAIN_WEIGHT = 1.0f;   // weight for instant rainfall (scaled from 0..1000)
        final float K_SENSITIVITY = 1.0f;      // overall sensitivity scaler

        // The multiplier is 1 / (1 + total), so more heat and more rain shorten the interval and
        // speed up recovery.
        final float temperature = Climate.getInstantTemperature(level, pos);
        final float avgRainfall = ChunkData.get(level, pos).getAverageRainfall(pos);
        final float instantRainfall = Climate.get(level).getInstantRainfall(level, pos.above());

        // normalize and compute contribution from temperature (only heat matters)
        float tempNorm = Math.max(-1f, Math.min(1f, (temperature - 15.0f) / 30f)); // maps [-15..45]->[-1..1]
        // Only heat above 15 °C counts: 30 °C gives a tempNorm of 0.5 and a contribution of 0.4.
        float tempContribution = Math.max(0.0f, tempNorm) * TEMP_WEIGHT;

        // normalize average rainfall (0..500)
        float avgNorm = Math.min(Math.max(avgRainfall, 0f), 500f) / 500f; // 0..1
        float avgContribution = avgNorm * AVG_RAIN_WEIGHT;

        // instant rainfall normalization (0..1000) -> 0..1 and weighted
        float instNorm = Math.min(Math.max(instantRainfall, 0f), 1000f) / 1000f; // 0..1
        float instContribution = instNorm * INST_RAIN_WEIGHT;

        // combine contributions and compute an inverse factor
        float totalContribution = tempContribution + avgContribution + instContribution;
        // multiplicative inverse with sensitivity scaling
        float envMultiplier = 1.0f / (1.0f + K_SENSITIVITY * totalContribution);

        // clamp to avoid insane extremes (tweak limits to taste)
        envMultiplier = Math.max(0.15f, Math.min(envMultiplier, 2.0f)); // between 0.15..2.0

        // Worked: base 100, 30 °C, 250 mm average and no current rain give 0.4 + 0.4 + 0 = 0.8, a
        // multiplier of 1 / 1.8 ≈ 0.556, and an interval of 56.
        final int finalInterval = Math.max(1, Math.round(baseInterval * envMultiplier));

        rejuvenateCharredBlock(state, level, pos, finalInterval);
    }

    public static void rejuvenateCharredBlock(BlockState state, ServerLevel level, BlockPos pos, int baseInterval)
    {
        if (!state.hasProperty(CHARRED)) return;
        final int charred = state.getValue(CHARRED);
        if (charred <= 0) return;

        // Only a tick that is a multiple of the interval acts, so a larger interval makes any
        // given call less likely to lower the level by one.
        if (level.getGameTime() % baseInterval == 0)
        {
            final BlockState newState = state.trySetValue(CHARRED, charred - 1);
            level.setBlockAndUpdate(pos, newState);
        }
    }

    /**
     * Get block state from level without loading chunks; unloaded positions return void air.
     */
    public static BlockState getBlockState(ServerLevel level, BlockPos pos)
    {
        // Unloaded positions, and chunks that getChunkNow does not return, both read as void air,
        // so a lookup here never loads a chunk.
        if (!level.isLoaded(pos)) return Blocks.VOID_AIR.defaultBlockState();
        final ChunkAccess chunk = getChunkAccess(level, pos);
        return chunk == null ? Blocks.VOID_AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public static FluidState getFluidState(ServerLevel level, BlockPos pos)
    {
        // Same rule for fluids: unloaded or unavailable chunks read as the empty fluid.
        if (!level.isLoaded(pos)) return Fluids.EMPTY.defaultFluidState();
        final ChunkAccess chunk = getChunkAccess(level, pos);
        return chunk == null ? Fluids.EMPTY.defaultFluidState() : chunk.getFluidState(pos);
    }

    public static ChunkAccess getChunkAccess(ServerLevel level, BlockPos pos)
    {
        // Shifting the block coordinates right by 4 gives chunk coordinates; getChunkNow only
        // returns chunks already loaded and gives null otherwise.
        final int x = SectionPos.blockToSectionCoord(pos.getX());
        final int z = SectionPos.blockToSectionCoord(pos.getZ());
        return level.getChunkSource().getChunkNow(x, z);
    }

    /**
     * @param nbtCompound the tag to save a nullable {@link Boolean}
     * @param id          the name of the {@link Boolean} tag
     * @param value       the value of the tag
     */
    public static void putNullableBoolean(CompoundTag nbtCompound, String id, Boolean value)
    {
        // A null value writes nothing, so getNullableBoolean on the same id later gives null,
        // which keeps true, false and unset apart.
        if (value != null) {
            nbtCompound.putBoolean(id, value);
        }
    }

    /**
     * @param nbtCompound the tag to get a nullable {@link Boolean}
     * @param id          the name of the {@link Boolean} tag
     */
    public static Boolean getNullableBoolean(CompoundTag nbtCompound, String id)
    {
        // Any tag stored under the id counts as present.
        return nbtCompound.contains(id) ? nbtCompound.getBoolean(id) : null;
    }

    public static boolean hasLineOfSight(Level level, Vec3 thisPos, Vec3 targetPos)
    {
        // Traces with visual block shapes, ignoring fluids, with a fresh arrow entity as the
        // collision context; a MISS means nothing blocks the view between the two points.
        return level.clip(new ClipContext(thisPos, targetPos, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, EntityType.ARROW.create(level))).getType() == HitResult.Type.MISS;
    }

    // Lookup tables, rebuilt when the requested size changes.
    public static volatile int[] PENALTY_BY_DISTANCE = null;
    /**
     * Indexed by dy + outerDown, so index 0 holds the cost of the deepest downward step.
     */
    public static volatile int[] VERTICAL_COST_BY_DY = null;
    /**
     * -1 marks that no tables exist yet.
     */
    public static volatile int PENALTY_MAX_DISTANCE = -1;
    /**
     * Shared by the build and by clearTables, so the two never interleave.
     */
    public static final Object TABLE_INIT_LOCK = new Object();
    public static final int DEFAULT_LINEAR_PENALTY_OUTER = 8;

    /**
     * Builds the distance penalty and vertical cost lookup tables if they are missing or sized for a different distance.
     */
    public static void ensureTablesInitialized(int outerHoriz, int outerUp, int outerDown, int linearPenalty)
    {
        // The table must reach the horizontal range plus the larger vertical range, with negatives
        // counted as 0: 10, 3 and 5 give 15, so the array holds 16 entries.
        final int maxVert = Math.max(outerUp, outerDown);
        final int maxDistance = Math.max(0, outerHoriz) + Math.max(0, maxVert);

        // The fast path reads the volatile fields without the lock and returns when the tables
        // exist at the requested size.
        if (PENALTY_BY_DISTANCE != null && PENALTY_MAX_DISTANCE == maxDistance)
        {
            return; // fast out: already initialized for this size
        }

        synchronized (TABLE_INIT_LOCK)
        {
            if (PENALTY_BY_DISTANCE != null && PENALTY_MAX_DISTANCE == maxDistance) return;

            // Build PENALTY_BY_DISTANCE[0..maxDistance] with saturation
            int[] penalty = new int[maxDistance + 1];
            for (int d = 0; d <= maxDistance; d++)
            {
                // Multiplied as long and capped at Integer.MAX_VALUE; with penalty 8, distance 15
                // costs 120.
                long raw = (long) linearPenalty * (long) d;
                penalty[d] = raw > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) raw;
            }

            // Build VERTICAL_COST_BY_DY for dy in [-outerDown .. outerUp] mapped to indices [0 .. outerUp+outerDown]
            final int dyMin = -outerDown; // index 0
            final int dyMax = outerUp;    // index dyMax - dyMin
            final int dyRange = dyMax - dyMin + 1;
            // Worked: outerUp 3 and outerDown 2 give dy from -2 to 3 in six slots, costing 100 for
            // dy up to 1, 200 at dy 2 and 300 at dy 3; the length is at least 1 even when the
            // range is empty.
            int[] verticalCost = new int[Math.max(1, dyRange)];
            for (int dy = dyMin; dy <= dyMax; dy++)
            {
                int idx = dy - dyMin;
                int cost = 100;
                if (dy > 1) cost += (dy - 1) * 100;
                verticalCost[idx] = cost; // dy==1 -> 100
            }

            // publish the new tables
            PENALTY_BY_DISTANCE = penalty;
            VERTICAL_COST_BY_DY = verticalCost;
            PENALTY_MAX_DISTANCE = maxDistance;
        }
    }

    /**
     * Resets to the unbuilt marker under the same lock, so the next ensureTablesInitialized
     * rebuilds at whatever size it is asked for.
     */
    public static void clearTables()
    {
        synchronized (TABLE_INIT_LOCK)
        {
            PENALTY_BY_DISTANCE = null;
            VERTICAL_COST_BY_DY = null;
            PENALTY_MAX_DISTANCE = -1;
        }
    }
}
