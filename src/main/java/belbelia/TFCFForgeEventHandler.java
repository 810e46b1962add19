/*
 * Wires the mod's game logic to NeoForge events. Tremor and volcano-center state moves between the
 * static maps in TremorEvent and per-level TremorSavedData as levels load and unload. On server
 * start the rock regions and item regions are seeded from the overworld seed, the collapse recipes
 * are loaded, the charring and fire-jump tables are built and the ore item cache is filled. Block
 * and fluid events activate tracked chunks and rewrite blocks that fluids place.
 */
package belbelia;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.registry.RegistryRock;
import net.dries007.tfc.util.tracker.WorldTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import tfcregistryapi.util.OreRegistryHelper;
import tfcregistryapi.util.registry.RegistryOre;

import belbelia.common.blocks.TFCVBlockStateProperties;
import belbelia.common.commands.TFCVCommands;
import belbelia.common.recipes.TFCVCollapseRecipe;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;
import belbelia.util.TremorEvent;
import belbelia.util.TremorSavedData;
import belbelia.util.WorldTrackerExt;
import belbelia.util.regions.ItemRegionHelper;
import belbelia.util.regions.RockRegionHelper;

public class TFCFForgeEventHandler {
    public static void init(IEventBus bus) {
        // Config reloading fires on the mod bus, so this listener is added before the parameter is
        // reassigned.
        bus.addListener(TFCFForgeEventHandler::onConfigsUpdated);

        // Reassigning the parameter sends every listener below this line to the global game bus
        // instead of the mod bus.
        bus = NeoForge.EVENT_BUS;

        bus.addListener(TFCFForgeEventHandler::onRecipesUpdated);
        bus.addListener(TFCFForgeEventHandler::registerCommands);
        bus.addListener(TFCFForgeEventHandler::onLevelLoad);
        bus.addListener(TFCFForgeEventHandler::onLevelUnload);
        bus.addListener(TFCFForgeEventHandler::onServerStart);
        bus.addListener(TFCFForgeEventHandler::onServerTick);
        bus.addListener(TFCFForgeEventHandler::onBlockPlace);
        bus.addListener(TFCFForgeEventHandler::onBlockBreak);
        bus.addListener(TFCFForgeEventHandler::onFluidPlaceBlock);
        bus.addListener(TFCFForgeEventHandler::onFluidMakeSourceBlock);

        // This method and onServerStart both handle ServerStartedEvent; setupCharringTables runs
        // earlier, on ServerStartingEvent.
        bus.addListener(TFCFForgeEventHandler::populateOreItemsCache);
        bus.addListener(TFCFForgeEventHandler::setupCharringTables);

        bus.addListener(TFCFForgeEventHandler::onChunkLoad);
    }

    public static void setupCharringTables(ServerStartingEvent event) {
        // Both tables are rebuilt on each server start.
        TFCVHelpers.LAVA_TABLE = TFCVHelpers.createCharringTable(5);
        TFCVHelpers.FIRE_TABLE = TFCVHelpers.createCharringTable(3);
        // The lookup tables are sized by the outer reach of each configured fire-jump limit, for
        // example a horizontal limit of 3 gives 6.
        TFCVHelpers.ensureTablesInitialized(outerReach(Config.COMMON.maxFireJumpHorizontal.get()), outerReach(Config.COMMON.maxFireJumpUp.get()), outerReach(Config.COMMON.maxFireJumpDown.get()), TFCVHelpers.DEFAULT_LINEAR_PENALTY_OUTER);
    }

    /**
     * The fire jump reach that FireBlockMixin sizes its lookups by: double the inner reach, and at
     * least one more.
     */
    private static int outerReach(int inner) {
        // Worked values: an inner reach of 0 gives max(1, 0) = 1, 1 gives max(2, 2) = 2, and 4
        // gives 8.
        return Math.max(inner + 1, inner * 2);
    }

    public static void onConfigsUpdated(ModConfigEvent.Reloading event) {
        ModConfig config = event.getConfig();
        // Only a reload of the common spec matters here. The old tables are cleared so that the
        // rebuild uses the new limits instead of keeping the old sizes.
        if (config.getSpec() == Config.COMMON_SPEC) {
            TFCVHelpers.clearTables();
            TFCVHelpers.ensureTablesInitialized(outerReach(Config.COMMON.maxFireJumpHorizontal.get()), outerReach(Config.COMMON.maxFireJumpUp.get()), outerReach(Config.COMMON.maxFireJumpDown.get()), TFCVHelpers.DEFAULT_LINEAR_PENALTY_OUTER);
        }
    }

    public static void onRecipesUpdated(RecipesUpdatedEvent event) {
        // This is a client-side event, fired when recipes reach the client; the collapse recipes
        // are rebuilt from the recipe manager it carries.
        TFCVCollapseRecipe.reloadFromTFC(event.getRecipeManager());
    }

    public static void registerCommands(RegisterCommandsEvent event) {
        TFCVCommands.registerCommands(event.getDispatcher(), event.getBuildContext());
    }

    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Saved tremors and volcano centers for this dimension are copied into the static
            // maps. A dimension with nothing saved gets empty collections, so later lookups in
            // ACTIVE and VOLCANO_CENTERS always find an entry for a loaded server level.
            TremorSavedData data = TremorSavedData.get(level);

            Object2ObjectOpenHashMap<BlockPos, TremorEvent> map = data.active.getOrDefault(level.dimension(), new Object2ObjectOpenHashMap<>());

            TremorEvent.ACTIVE.put(level.dimension(), map);

            // The default set comes from ConcurrentHashMap, so it is thread-safe like a concurrent
            // key set.
            Set<TremorEvent.VolcanoInfo> infos = data.volcanoInfo.getOrDefault(level.dimension(), ConcurrentHashMap.newKeySet());

            TremorEvent.VOLCANO_CENTERS.put(level.dimension(), infos);
        }
    }

    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ResourceKey<Level> dim = level.dimension();
            // computeIfAbsent also inserts an empty map into ACTIVE when the dimension had none.
            Object2ObjectOpenHashMap<BlockPos, TremorEvent> tremors = TremorEvent.ACTIVE.computeIfAbsent(dim, (k) -> new Object2ObjectOpenHashMap<>());
            Set<TremorEvent.VolcanoInfo> infos = TremorEvent.VOLCANO_CENTERS.getOrDefault(dim, new HashSet<>());
            // State is written back only when both tremors and volcano centers exist. Otherwise
            // the saved data for this dimension is left as it was, not cleared.
            if (!tremors.isEmpty() && !infos.isEmpty()) {
                Object2ObjectOpenHashMap<BlockPos, TremorEvent> valid = new Object2ObjectOpenHashMap<>();
                // Tremors with no center are dropped before saving.
                tremors.object2ObjectEntrySet().stream().filter((entry) -> entry.getValue().center != null)
                        .forEach((entry) -> valid.put(entry.getKey(), entry.getValue()));
                // If every tremor lacked a center, nothing is written.
                if (!valid.isEmpty()) {
                    TremorSavedData data = TremorSavedData.get(level);
                    data.active.put(dim, valid);
                    data.volcanoInfo.put(dim, infos);
                    // Marking the data dirty is what gets the updated maps saved with the level.
                    data.setDirty();
                }
            }
        }
    }

    public static void onServerStart(ServerStartedEvent event) {
        // If there is no overworld, the rock regions are not initialized here.
        if (event.getServer().getLevel(Level.OVERWORLD) != null) {
            // Regions are seeded from the overworld's long seed
            long seed = event.getServer().getLevel(Level.OVERWORLD).getSeed();
            RockRegionHelper.initRegions(seed);
        }
        // A dedicated server gets no recipe update event, so the collapse recipes load here too
        TFCVCollapseRecipe.reloadFromTFC(event.getServer().getRecipeManager());
    }

    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only placements by a player activate the chunk; placements by other entities are
        // ignored.
        if (event.getEntity() instanceof Player && event.getLevel() instanceof Level level) {
            WorldTrackerExt ext = (WorldTrackerExt) WorldTracker.get(level);
            BlockPos pos = event.getPos();
            // Shifting right by 4 turns block coordinates into chunk coordinates, flooring
            // negatives: x = 35 gives chunk 2, and x = -1 gives chunk -1.
            long chunkKey = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
            ext.activateChunk(chunkKey);
        }
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() != null && event.getLevel() instanceof Level level) {
            WorldTrackerExt ext = (WorldTrackerExt) WorldTracker.get(level);
            BlockPos pos = event.getPos();
            long chunkKey = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
            ext.activateChunk(chunkKey);
        }
    }

    public static int cacheTickCounter = 0;

    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        BlockState state = event.getNewState();
        // The igneous rock is looked up for every fluid placement, but it is used only in the
        // stone and cobblestone branches.
        RegistryRock rock = RockRegionHelper.getRegions().getIgneousRockAt(event.getLevel(), event.getPos());

        // Stone and cobblestone both become the cobble of the region's igneous rock, and basalt
        // becomes basalt cobble whatever the region. Any other state is left unchanged.
        if (Helpers.isBlock(state, Blocks.STONE)) event.setNewState(rock.getBlock(Rock.BlockType.COBBLE).get().defaultBlockState());
        else if (Helpers.isBlock(state, Blocks.COBBLESTONE)) event.setNewState(rock.getBlock(Rock.BlockType.COBBLE).get().defaultBlockState());
        else if (Helpers.isBlock(state, Blocks.BASALT)) event.setNewState(TFCBlocks.ROCK_BLOCKS.get(Rock.BASALT).get(Rock.BlockType.COBBLE).get().defaultBlockState());
    }

    // A new source block is natural unless it borders a non-natural source of the same fluid
    public static void onFluidMakeSourceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        Level level = (Level) event.getLevel();
        BlockPos pos = event.getPos();
        BlockState newState = event.getNewState();
        FluidState newFluid = newState.getFluidState();

        // This handles the same event as onFluidPlaceBlock, but only for source states that carry
        // the NATURAL property.
        if (!newState.hasProperty(TFCVBlockStateProperties.NATURAL)) return;
        if (!newFluid.isSource()) return;
        boolean natural = true;

        // Only the four horizontal neighbours are checked; blocks above and below do not affect
        // the result.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos neighborPos = pos.relative(dir);
            BlockState neighborState = level.getBlockState(neighborPos);
            FluidState neighborFluid = neighborState.getFluidState();

            // A neighbour counts only if it holds a source of the same fluid type and carries
            // NATURAL set to false; the first such neighbour ends the search.
            if (neighborFluid.getType() == newFluid.getType() && neighborFluid.isSource()) {
                if (neighborState.hasProperty(TFCVBlockStateProperties.NATURAL)) {
                    if (!neighborState.getValue(TFCVBlockStateProperties.NATURAL)) {
                        natural = false;
                        break;
                    }
                }
            }
        }
        // For example, a new lava source beside a lava source marked NATURAL false is stored as
        // false. Beside only natural or flowing lava it is stored as true.
        event.setNewState(newState.setValue(TFCVBlockStateProperties.NATURAL, natural));
    }

    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            ChunkAccess chunk = event.getChunk();
            // Only fully loaded level chunks are checked for a volcano center; other chunk types
            // are skipped.
            if (chunk instanceof LevelChunk levelChunk) {
                ChunkPos pos = levelChunk.getPos();
                TremorEvent.discoverVolcanoCenter(level, pos);
            }
        }
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (event.getServer() == null) return;
        // After each server tick, every active tremor is advanced.
        TremorEvent.tickAll(event.getServer());
    }

    public static void populateOreItemsCache(ServerStartedEvent event) {
        // The cache is emptied first so that entries from an earlier server start do not remain.
        TFCVHelpers.CACHED_ORE_ITEMS.clear();
        List<RegistryOre> ores = OreRegistryHelper.getAllOreValues();
        // With no ores registered, the cache stays empty and the item regions are not initialized.
        if (ores.isEmpty()) {
            return;
        }

        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            // An item is considered only if its default stack carries the common ores tag or TFC's
            // ore-pieces tag.
            boolean isTaggedOre = stack.is(Tags.Items.ORES) || stack.is(TFCTags.Items.ORE_PIECES);

            if (!isTaggedOre)
                continue;

            RegistryOre ore = TFCVHelpers.getOreFromStack(stack);
            // Only ores that have a block are cached, keyed by the item.
            if (ore != null && ore.hasBlock())
                TFCVHelpers.CACHED_ORE_ITEMS.put(item, ore);
        }

        long seed = event.getServer().getLevel(Level.OVERWORLD).getSeed();
        // The item regions are seeded from the overworld seed and built from the finished ore
        // cache.
        ItemRegionHelper.init(seed, TFCVHelpers.CACHED_ORE_ITEMS);
    }
}
