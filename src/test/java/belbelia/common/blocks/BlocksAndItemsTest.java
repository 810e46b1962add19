/*
 * Drives one shared game through the player's own clicks and breaks, plus random ticks, to check
 * the mod's blocks and items. It covers ash piles that grow, spread, erode and harden, logs that
 * petrify under full piles, and mineral sheets on block faces. It also covers coarse dirt that
 * chars and recovers, client smoke and ash, per-dimension exposure maps, creative tabs and item
 * models. The game starts once in a temporary directory, and most tests work at their own
 * coordinates in that world. Helpers turn a column into its first open cell, a click or a break by
 * the player, or a burst of fast random ticks that runs until a condition holds. One test restarts
 * the game from the same directory and reassigns game and level, so the tests after it use the
 * reloaded world.
 */
package belbelia.common.blocks;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dries007.tfc.common.TFCCreativeTabs;
import net.dries007.tfc.common.blocks.DirectionPropertyBlock;
import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.client.particles.AshParticle;
import belbelia.client.particles.SmokeParticle;
import belbelia.common.blockentities.MineralSheetBlockEntity;
import belbelia.common.blocks.rock.Mineral;
import belbelia.common.items.TFCVItems;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;

import static belbelia.common.blocks.PileBlock.LAYERS;
import static belbelia.common.blocks.TFCVBlockStateProperties.CHARRED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BlocksAndItemsTest
{
    /**
     * JUnit fills this before start runs; it is passed to Main.start, so a restart given the same
     * path sees what the first run left there.
     */
    @TempDir
    static Path dir;
    /**
     * Shared by every test and helper; the restart test replaces both this and level, so they must
     * always be reassigned together.
     */
    static Main game;
    static ServerLevel level;

    @BeforeAll
    static void start()
    {
        game = Main.start(dir, 42);
        // The operator keeps tremors from starting on their own; tests trigger those they need.
        Config.COMMON.tremorChance.set(10_000_000);
        level = game.level();
    }

    @AfterAll
    static void stop()
    {
        game.stop();
    }

    static BlockPos above(int x, int z)
    {
        // The no-leaves heightmap gives the Y just above the highest solid non-leaf block, so the
        // result is the first open cell over the ground even under a canopy; a top block at Y 64
        // gives Y 65.
        return new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    static InteractionResult use(BlockPos pos, Direction face, ItemStack stack, boolean crouch)
    {
        ServerPlayer player = game.player();
        player.setShiftKeyDown(crouch);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The hit lies at the centre of pos on the given face, as if the player clicked that face
        // of that block; the result is whatever the item and block report.
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    static InteractionResult use(BlockPos pos, Direction face, ItemLike item, boolean crouch)
    {
        return use(pos, face, new ItemStack(item), crouch);
    }

    static boolean destroy(BlockPos pos, boolean crouch)
    {
        // Crouch is set before breaking because tests expect different outcomes from crouched and
        // standing breaks; the result is whether the game mode reports the block destroyed.
        game.player().setShiftKeyDown(crouch);
        return game.player().gameMode.destroyBlock(pos);
    }

    /** Steps under the operator's random tick speed until done. */
    static void randomTicks(int speed, int maxTicks, BooleanSupplier done)
    {
        GameRules.IntegerValue rule = level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING);
        rule.set(speed);
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) game.step(1);
        // Puts back 3, the vanilla default, so later steps tick at the normal rate; done is
        // checked before each step, so no step runs if it already holds.
        rule.set(3);
    }

    static Block ash()
    {
        return TFCVBlocks.VOLCANIC_ASH.get();
    }

    static BlockState soil(SoilBlockType type)
    {
        return TFCBlocks.soil(type, SoilBlockType.Variant.LOAM).defaultBlockState();
    }

    @Test
    void ashUsedOnAPileAddsALayerOnTopAPileBesideItOnItsSideAndACrouchedBreakGivesBackTheCoveredBlock()
    {
        // The east cell is cleared with dirt under it so an ash click on the pile's east face has
        // an empty, supported cell to fill.
        BlockPos grass = above(3, 3), beside = grass.east();
        level.setBlockAndUpdate(grass, Blocks.SHORT_GRASS.defaultBlockState());
        level.setBlockAndUpdate(beside, Blocks.AIR.defaultBlockState());
        level.setBlockAndUpdate(beside.below(), soil(SoilBlockType.DIRT));
        // The pile starts with one layer over the grass: one click on top brings it to 2, and one
        // on its east face starts a 1-layer pile beside it.
        PileBlock.placePile(level, grass, true, true, 4, 1, 3);
        use(grass, Direction.UP, ash(), false);
        use(grass, Direction.EAST, ash(), false);
        assertEquals(2, level.getBlockState(grass).getValue(LAYERS));
        assertEquals(1, level.getBlockState(beside).getValue(LAYERS));
        // A crouched break removes the whole pile and leaves the grass it covered, not a lowered
        // pile.
        assertTrue(destroy(grass, true));
        assertEquals(Blocks.SHORT_GRASS.defaultBlockState(), level.getBlockState(grass));
    }

    @Test
    void flowsPileAshAgainstTheWallAheadUpToTheirLayers()
    {
        // Twenty blocks above the surface, a granite floor runs six cells along +z with a 2-high
        // wall on its last cell, z+5, so the ash is expected to stop at z+4, the last open cell.
        BlockPos start = above(10, 10).above(20);
        BlockState rock = TFCBlocks.rock(Rock.GRANITE, Rock.BlockType.RAW).defaultBlockState();
        for (int i = 0; i < 6; i++) level.setBlockAndUpdate(start.offset(0, -1, i), rock);
        level.setBlockAndUpdate(start.offset(0, 0, 5), rock);
        level.setBlockAndUpdate(start.offset(0, 1, 5), rock);
        PileBlock.fillAgainstWallSmoothly(level, Vec3.atBottomCenterOf(start), 0, 15, 3, true, true, 4, 3, 3);
        BlockPos pile = start.offset(0, 0, 4);
        assertEquals(1, level.getBlockState(pile).getValue(LAYERS));
        // Four more placements go onto the cell above the pile, yet the pile ends at 3 layers with
        // air above, so placements there settle into the pile below and stop at its cap.
        for (int i = 0; i < 4; i++) PileBlock.placePile(level, pile.above(), true, true, 4, 3, 3);
        assertEquals(3, level.getBlockState(pile).getValue(LAYERS));
        assertTrue(level.getBlockState(pile.above()).isAir());
    }

    @Test
    void pilesLoseOneLayerPerStandingBreakErodeInTheOpenAndHardenWhenBuried()
    {
        BlockPos open = above(-3, -8), buried = above(-5, -8);
        level.setBlockAndUpdate(open, Blocks.SHORT_GRASS.defaultBlockState());
        PileBlock.placePile(level, open, true, true, 4, 1, 3);
        // One layer from placePile plus four clicks is 5 layers; a standing break takes exactly
        // one, leaving 4.
        for (int i = 0; i < 4; i++) use(open, Direction.UP, ash(), false);
        assertTrue(destroy(open, false));
        assertEquals(4, level.getBlockState(open).getValue(LAYERS));
        // The first click targets the ground below to start a pile in buried, and the next seven
        // go onto the pile itself, giving 8 layers; dirt then covers it.
        for (int i = 0; i < 8; i++) use(i == 0 ? buried.below() : buried, Direction.UP, ash(), false);
        level.setBlockAndUpdate(buried.above(), soil(SoilBlockType.DIRT));
        // Ticking at 4096 runs until both cells stop being ash: the open pile must erode back to
        // its grass, and the buried one must harden into raw tuff.
        randomTicks(4096, 3000, () -> !level.getBlockState(buried).is(ash()) && !level.getBlockState(open).is(ash()));
        assertEquals(Blocks.SHORT_GRASS, level.getBlockState(open).getBlock());
        assertEquals(TFCBlocks.rock(Rock.TUFF, Rock.BlockType.RAW), level.getBlockState(buried).getBlock());
    }

    @Test
    void aFullPileOverALogTurnsTheTreeIntoPetrifiedWood()
    {
        // Searches the 81 by 81 columns around the origin for one where the block just under the
        // topmost non-leaf block is a log; leaves are not in this heightmap.
        BlockPos found = null;
        for (int x = -40; x <= 40 && found == null; x++)
            for (int z = -40; z <= 40 && found == null; z++)
                if (level.getBlockState(above(x, z).below(2)).is(BlockTags.LOGS)) found = above(x, z).below(2);
        BlockPos top = found;
        List<BlockPos> logs = new ArrayList<>();
        // Walks down from top while blocks are logs, collecting the trunk that must all petrify.
        for (BlockPos log = top; level.getBlockState(log).is(BlockTags.LOGS); log = log.below()) logs.add(log);
        BlockPos pile = top.above();
        // Breaks the column's topmost block so the pile can sit directly on the log below it.
        destroy(pile, false);
        // The first click lands on top's upper face to start the pile, and seven more make it 8
        // layers, which is then buried under dirt as in the erosion test.
        for (int i = 0; i < 8; i++) use(i == 0 ? top : pile, Direction.UP, ash(), false);
        level.setBlockAndUpdate(pile.above(), soil(SoilBlockType.DIRT));
        randomTicks(4096, 3000, () -> level.getBlockState(top).is(TFCVBlocks.PETRIFIED_WOOD.get()));
        assertTrue(logs.size() > 3);
        // Every log is checked, not only top, so petrification must reach down the whole trunk;
        // the position is the failure message.
        for (BlockPos log : logs) assertTrue(level.getBlockState(log).is(TFCVBlocks.PETRIFIED_WOOD.get()), log.toString());
    }

    @Test
    void oreItemsOnTwoFacesMakeOneSheetBlockThatSurvivesARestart()
    {
        BlockPos spot = above(5, -4);
        level.setBlockAndUpdate(spot.east(), soil(SoilBlockType.DIRT));
        // A crouched click on the top face of the block below spot puts a galena sheet on spot's
        // DOWN face.
        assertEquals(InteractionResult.SUCCESS, use(spot.below(), Direction.UP, TFCVItems.MINERALS.get(Mineral.GALENA).get(), true));
        // The player stands in the sheet block's cell, clear of its thin sheets
        game.player().setPos(spot.getX() + 0.5, spot.getY() + 0.1, spot.getZ() + 0.5);
        // A crouched click on the dirt's west face puts olivine on spot's EAST face, in the same
        // sheet block.
        assertEquals(InteractionResult.SUCCESS, use(spot.east(), Direction.WEST, TFCVItems.MINERALS.get(Mineral.OLIVINE).get(), true));
        // Restarting from the same directory reloads the world; game and level are reassigned for
        // every later test.
        game.stop();
        game = Main.start(dir, 42);
        level = game.level();
        BlockState state = level.getBlockState(spot);
        // Exactly the DOWN and EAST face properties must be true after reload; the face name is
        // the failure message.
        for (Direction face : Direction.values())
            assertEquals(face == Direction.DOWN || face == Direction.EAST, state.getValue(DirectionPropertyBlock.getProperty(face)), face.getName());
        // The mineral for each face lives in the block entity, so its saved data is checked too.
        MineralSheetBlockEntity sheets = (MineralSheetBlockEntity) level.getBlockEntity(spot);
        assertEquals(Mineral.GALENA, sheets.getOrCacheMineral(Direction.DOWN));
        assertEquals(Mineral.OLIVINE, sheets.getOrCacheMineral(Direction.EAST));
    }

    @Test
    void sheetsNeedACrouchAFreeFaceAndAFirmClickedBlockAndFallWithTheirSupport()
    {
        BlockPos spot = above(-8, -3);
        Item galena = TFCVItems.MINERALS.get(Mineral.GALENA).get();
        ItemStack stack = new ItemStack(galena, 2);
        level.setBlockAndUpdate(spot, Blocks.SHORT_GRASS.defaultBlockState());
        // Grass is not firm enough to hold a sheet, so a crouched click on its top fails.
        assertEquals(InteractionResult.FAIL, use(spot, Direction.UP, stack, true));
        level.setBlockAndUpdate(spot.east(), soil(SoilBlockType.DIRT));
        // Without crouching, the click places no sheet, and spot stays grass.
        use(spot.east(), Direction.WEST, stack, false);
        assertEquals(Blocks.SHORT_GRASS, level.getBlockState(spot).getBlock());
        // A crouched click now puts a sheet on spot's east face; the same click again fails
        // because that face is taken, so only one of the two items is used.
        assertEquals(InteractionResult.SUCCESS, use(spot.east(), Direction.WEST, stack, true));
        assertEquals(InteractionResult.FAIL, use(spot.east(), Direction.WEST, stack, true));
        assertEquals(1, stack.getCount());
        // Breaking the supporting dirt removes the sheet too, and its single galena drops within
        // one block of spot.
        destroy(spot.east(), false);
        assertTrue(level.getBlockState(spot).isAir());
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(spot).inflate(1), e -> e.getItem().is(galena)).size());
    }

    @Test
    void coarseDirtCharsUnderFireAndRecoversOverTime()
    {
        // Builds a 3 by 3 coarse dirt floor 12 blocks above the surface, with fire over its
        // centre.
        BlockPos centre = above(-6, 6).above(12);
        List<BlockPos> floor = new ArrayList<>();
        BlockPos.betweenClosed(centre.offset(-1, 0, -1), centre.offset(1, 0, 1)).forEach(p -> floor.add(p.immutable()));
        BlockState coarse = soil(SoilBlockType.COARSE_DIRT);
        // The CHARRED property exists on coarse dirt only if its block is a CharredBlock.
        assertTrue(coarse.getBlock() instanceof CharredBlock);
        floor.forEach(p -> level.setBlockAndUpdate(p, coarse));
        level.setBlockAndUpdate(centre.above(), Blocks.FIRE.defaultBlockState());
        // Speed 3 is the normal rate, so charring has up to 1000 ordinary ticks to show.
        randomTicks(3, 1000, () -> maxCharred(floor) > 0);
        assertTrue(maxCharred(floor) > 0);

        // All fire in a box around the floor is cleared so that no further charring happens while
        // recovery is measured.
        BlockPos.betweenClosed(centre.offset(-4, -4, -4), centre.offset(4, 6, 4)).forEach(p -> {
            if (level.getBlockState(p).is(Blocks.FIRE)) level.removeBlock(p, false);
        });
        // With both rejuvenation bounds at 1, fast ticking must bring every floor block back to
        // CHARRED 0.
        Config.COMMON.rejuvenationLowerBound.set(1);
        Config.COMMON.rejuvenationUpperBound.set(1);
        randomTicks(1024, 400, () -> maxCharred(floor) == 0);
        assertEquals(0, maxCharred(floor));
    }

    @Test
    void charredGroundSmouldersAroundThePlayerAndShedsAshWhereItWalks()
    {
        BlockPos feet = game.player().blockPosition().below();
        // Sets the 3 by 3 ground under the player's feet to coarse dirt at CHARRED 10.
        BlockPos.betweenClosed(feet.offset(-1, 0, -1), feet.offset(1, 0, 1)).forEach(p -> level.setBlockAndUpdate(p, soil(SoilBlockType.COARSE_DIRT).setValue(CHARRED, 10)));
        // After 20 ticks, the client particle engine must hold at least one smoke particle.
        game.step(20);
        assertTrue(Minecraft.getInstance().particleEngine.getParticles().stream().anyMatch(p -> p instanceof SmokeParticle));
        for (int i = 0; i < 10; i++)
        {
            // The player is pushed along +x each tick for 10 ticks, so it walks over the charred
            // ground.
            game.player().setDeltaMovement(0.05, 0, 0);
            game.step(1);
        }
        // Shed about the walker's centre, not half a block aside
        assertEquals(game.player().getZ(), Minecraft.getInstance().particleEngine.getParticles().stream().filter(p -> p instanceof AshParticle)
            .mapToDouble(p -> p.getBoundingBox().getCenter().z).average().orElseThrow(), 0.2);
    }

    @Test
    void eachDimensionChecksChunksAgainstItsOwnSurface()
    {
        ServerLevel nether = game.server().getLevel(net.minecraft.world.level.Level.NETHER);
        // Loads Nether chunk 0,0 so its blocks exist before its exposure map is built.
        nether.getChunk(0, 0);
        ChunkPos chunk = new ChunkPos(0, 0);
        // Cell 8,8 of chunk 0,0 is the column at world x 8, z 8, the same column read from each
        // heightmap; each map must match its own level within 3 blocks.
        int overworld = TFCVHelpers.getOrUpdateExposureMap(level, chunk, level.getGameTime(), 200).minSurface[8][8];
        assertEquals(nether.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 8, 8), TFCVHelpers.getOrUpdateExposureMap(nether, chunk, level.getGameTime(), 200).minSurface[8][8], 3);
        assertEquals(level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 8, 8), overworld, 3);
    }

    static int maxCharred(List<BlockPos> blocks)
    {
        // Blocks without CHARRED count as 0, and an empty list also gives 0.
        return blocks.stream().map(level::getBlockState).filter(s -> s.hasProperty(CHARRED)).mapToInt(s -> s.getValue(CHARRED)).max().orElse(0);
    }

    @Test
    void theCreativeTabsListEveryMineralPowderAshAndPetrifiedWood()
    {
        List<Item> ores = TFCCreativeTabs.ORES.tab().get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        List<Item> misc = TFCCreativeTabs.MISC.tab().get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        // One Mineral value has no item, so the mineral item map is one shorter than the enum.
        assertEquals(Mineral.values().length - 1, TFCVItems.MINERALS.size());
        TFCVItems.MINERALS.values().forEach(item -> assertTrue(ores.contains(item.get())));
        assertEquals(19, TFCVItems.MINERAL_POWDER.size());
        TFCVItems.MINERAL_POWDER.values().forEach(item -> assertTrue(ores.contains(item.get())));
        assertTrue(ores.contains(TFCVItems.PETRIFIED_WOOD.get()));
        assertTrue(misc.containsAll(List.of(TFCVItems.VOLCANIC_ASH.get(), TFCVItems.BAKED_VOLCANIC_ASH.get())));
        // Each of them is drawn from its own item model, whose textures or block model the mod ships
        for (Item item : TFCVItems.ITEMS.getEntries().stream().map(h -> (Item) h.get()).toList())
        {
            String model = resource("models/item/" + BuiltInRegistries.ITEM.getKey(item).getPath() + ".json");
            // The first belbelia item or block reference in each item model decides which file
            // must exist: "belbelia:block/x" requires models/block/x.json, and "belbelia:item/x"
            // requires textures/item/x.png.
            Matcher named = Pattern.compile("\"belbelia:(item|block)/([^\"]+)\"").matcher(model);
            assertTrue(named.find(), item.toString());
            resource(named.group(1).equals("item") ? "textures/item/" + named.group(2) + ".png" : "models/block/" + named.group(2) + ".json");
        }
    }

    static String resource(String path)
    {
        // Reads assets/belbelia/<path> from the test classpath as UTF-8; a missing file fails the
        // assertion with that path, and a read error is rethrown unchecked.
        try (var in = BlocksAndItemsTest.class.getClassLoader().getResourceAsStream("assets/belbelia/" + path))
        {
            assertTrue(in != null, path);
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (java.io.IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    void breakingALayerOfAshAndAPetrifiedLogDropsTheirItems()
    {
        BlockPos pile = above(7, -12), log = above(9, -12);
        // A standing break takes one layer from a 2-layer pile and drops one ash item, and the
        // petrified log drops its item; drops are searched within one block of each position.
        level.setBlockAndUpdate(pile, ash().defaultBlockState().setValue(LAYERS, 2));
        level.setBlockAndUpdate(log, TFCVBlocks.PETRIFIED_WOOD.get().defaultBlockState());
        for (BlockPos pos : List.of(pile, log)) assertTrue(destroy(pos, false));
        assertEquals(1, level.getBlockState(pile).getValue(LAYERS));
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(pile).inflate(1), e -> e.getItem().is(TFCVItems.VOLCANIC_ASH.get())).size());
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(log).inflate(1), e -> e.getItem().is(TFCVItems.PETRIFIED_WOOD.get())).size());
    }
}
