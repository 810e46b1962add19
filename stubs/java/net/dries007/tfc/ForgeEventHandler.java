// Stand-in for TFC ForgeEventHandler: TFC's game-bus listeners: fluid-made stone becomes local rock, item-use interactions, world tracker ticks, landslide checks and recipe loading.
package net.dries007.tfc;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.recipes.TFCRecipeLoader;
import net.dries007.tfc.util.InteractionManager;
import net.dries007.tfc.util.tracker.WorldTracker;
import net.dries007.tfc.world.chunkdata.ChunkData;
import net.dries007.tfc.world.settings.RockSettings;

public final class ForgeEventHandler {
    private static final Set<RecipeManager> LOADED = Collections.newSetFromMap(new WeakHashMap<>());

    private ForgeEventHandler() {}

    public static void init() {
        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ForgeEventHandler::onFluidPlaceBlock);
        bus.addListener(ForgeEventHandler::onRightClickBlock);
        bus.addListener(ForgeEventHandler::onLevelTick);
        bus.addListener(ForgeEventHandler::onLevelLoad);
        bus.addListener(ForgeEventHandler::onServerStarted);
        bus.addListener(ForgeEventHandler::onBlockPlace);
        bus.addListener(ForgeEventHandler::onBlockBreak);
    }

    /** Stone, cobblestone and basalt made by fluids become the local rock's raw, cobble and basalt blocks. */
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }
        BlockState state = event.getNewState();
        BlockPos pos = event.getPos();
        ChunkData data = ChunkData.get(level, pos);
        if (data.status() != ChunkData.Status.FULL) {
            return;
        }
        RockSettings rock = data.getRockData().getRock(pos);
        if (state.is(Blocks.STONE)) {
            event.setNewState(rock.raw().defaultBlockState());
        } else if (state.is(Blocks.COBBLESTONE)) {
            event.setNewState(rock.cobble().defaultBlockState());
        } else if (state.is(Blocks.BASALT)) {
            event.setNewState(TFCBlocks.rock(Rock.BASALT, Rock.BlockType.RAW).defaultBlockState());
        }
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        UseOnContext context = new UseOnContext(event.getLevel(), event.getEntity(), event.getHand(), stack, event.getHitVec());
        InteractionManager.onItemUse(stack, context).ifPresent(result -> {
            event.setCanceled(true);
            event.setCancellationResult(result);
        });
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        if (!level.isClientSide()) {
            WorldTracker.get(level).tick(level);
        }
    }

    public static void onLevelLoad(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            loadRecipes(level.getServer());
        }
    }

    public static void onServerStarted(ServerStartedEvent event) {
        loadRecipes(event.getServer());
    }

    /** A placed block, and the blocks beside and above a broken one, are checked for landslides. */
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level && !level.isClientSide()) {
            WorldTracker.get(level).addLandslidePos(event.getPos());
        }
    }

    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level && !level.isClientSide()) {
            WorldTracker tracker = WorldTracker.get(level);
            tracker.addLandslidePos(event.getPos().above());
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                tracker.addLandslidePos(event.getPos().relative(direction));
            }
        }
    }

    private static synchronized void loadRecipes(MinecraftServer server) {
        RecipeManager manager = server.getRecipeManager();
        if (LOADED.add(manager)) {
            TFCRecipeLoader.load(manager);
        }
    }
}
