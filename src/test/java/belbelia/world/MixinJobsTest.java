/*
 * JUnit tests for the mod's changes to fire, fluids, falling blocks, landslides and mineral
 * deposits, run against one shared game started once with seed 42. Each test builds its own small
 * platform at its own coordinates near spawn, or far away when it needs a hot dry spot or a
 * volcano. It then advances ticks and checks the blocks, fluids or entities that result. The
 * helpers fill, count, stepUntil, rock and soil do the building, measuring and waiting. Config
 * values set by one test are not reset, so later tests run with them, except for the tick delays,
 * which are put back to 30.
 */
package belbelia.world;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Rock;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.dries007.tfc.common.blocks.wood.Wood;
import net.dries007.tfc.common.entities.misc.TFCFallingBlockEntity;
import net.dries007.tfc.common.fluids.TFCFluids;
import net.dries007.tfc.common.items.TFCItems;
import net.dries007.tfc.util.tracker.WorldTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec.IntValue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.common.blocks.TFCVBlocks;
import belbelia.config.Config;
import belbelia.util.TFCVHelpers;
import belbelia.util.WorldTrackerExt;
import belbelia.util.regions.RockRegionHelper;

import static belbelia.common.blocks.TFCVBlockStateProperties.CHARRED;
import static belbelia.common.blocks.TFCVBlockStateProperties.NATURAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mixins' jobs, each on its own platform in the sky near spawn. */
class MixinJobsTest {
    /**
     * Platform height used by most tests: blocks are filled at Y and things placed at Y + 1.
     */
    static final int Y = 110;
    static Block STONE;
    @TempDir static Path dir;
    static Main game;
    static ServerLevel level;

    /**
     * Runs once before all tests. Every test shares the game, the level and the STONE block set
     * here.
     */
    @BeforeAll
    static void start() {
        game = Main.start(dir, 42);
        // The operator keeps tremors from starting on their own; tests trigger those they need.
        Config.COMMON.tremorChance.set(10_000_000);
        level = game.level();
        STONE = TFCBlocks.rock(Rock.GRANITE, Rock.BlockType.RAW);
    }

    /**
     * Sets every block in the inclusive box, so (0,0,0)-(2,0,2) fills 9 blocks. Flag 3 both
     * updates neighbours and sends the change to clients.
     */
    static void fill(int x0, int y0, int z0, int x1, int y1, int z1, BlockState state) {
        BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1).forEach(p -> level.setBlock(p, state, 3));
    }

    /** Steps up to max ticks, with this many random ticks per section, until done. */
    static void stepUntil(BooleanSupplier done, int max, int randomTicks) {
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(randomTicks);
        for (int t = 0; !done.getAsBoolean() && t < max; t++) {
            game.step(1);
        }
        level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(3);
    }

    /**
     * Scans an inclusive cube of side 2r + 1 around centre: r = 4 checks 9 × 9 × 9 = 729
     * positions.
     */
    static int count(BlockPos centre, int r, Predicate<BlockState> test) {
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-r, -r, -r), centre.offset(r, r, r))) {
            n += test.test(level.getBlockState(p)) ? 1 : 0;
        }
        return n;
    }

    /** Index of the region's rock category at pos: felsic, intermediate, mafic, metamorphic, sedimentary. */
    static int rock(BlockPos pos) {
        // Only the part of the category name before its first underscore is compared. A name that
        // matches no entry gives -1 from indexOf.
        String name = TFCVHelpers.getRockTypeAtMantle(level, pos).displayCategory().name().split("_")[0];
        return List.of("FELSIC", "INTERMEDIATE", "MAFIC", "METAMORPHIC", "SEDIMENTARY").indexOf(name);
    }

    /** The operator makes every rock rich, so spots score high enough for mineral sheets. */
    static void richRocks() {
        var c = Config.COMMON;
        // Each of the five rock categories gets an intensity factor of 10.0.
        for (var f : List.of(c.felsicVolcanoIntensityFactor, c.intermediateVolcanoIntensityFactor, c.maficVolcanoIntensityFactor,
                c.metamorphicVolcanoIntensityFactor, c.sedimentaryVolcanoIntensityFactor)) {
            f.set(10.0);
        }
    }

    /**
     * Every soil used here has the loam variant.
     */
    static BlockState soil(SoilBlockType type) {
        return TFCBlocks.soil(type, SoilBlockType.Variant.LOAM).defaultBlockState();
    }

    @Test
    void fireBesideLogsAndGrassSpreadsAndCharsTheSoilAround() {
        fill(-24, Y, -24, -16, Y, -16, soil(SoilBlockType.COARSE_DIRT));
        fill(-21, Y + 1, -20, -19, Y + 1, -20, soil(SoilBlockType.GRASS));
        BlockPos log = new BlockPos(-20, Y + 1, -21);
        fill(-20, Y + 1, -21, -20, Y + 1, -21, TFCBlocks.wood(Wood.OAK, Wood.BlockType.LOG).defaultBlockState());
        BlockPos fire = log.north();
        level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        // The peak count over 30 checks, 20 ticks apart (600 ticks in all), is kept because single
        // fires burn out. A final count could miss a spread that has already passed.
        int most = 0;
        for (int i = 0; i < 30; i++) {
            game.step(20);
            most = Math.max(most, count(fire, 4, s -> s.is(Blocks.FIRE)));
        }
        assertTrue(most > 5, "fires at most " + most);
        assertTrue(count(fire, 4, s -> s.hasProperty(CHARRED) && s.getValue(CHARRED) > 0) > 10);
    }

    @Test
    void aDroppedTorchSetsItsGrassAlightAndATorchLightsTheGrassAroundIt() {
        fill(16, Y, 16, 24, Y, 24, STONE.defaultBlockState());
        fill(19, Y + 1, 19, 21, Y + 1, 21, Blocks.SHORT_GRASS.defaultBlockState());
        ItemEntity item = new ItemEntity(level, 20.5, Y + 1, 20.5, new ItemStack(TFCItems.TORCH.get()));
        level.addFreshEntity(item);
        // The wait also ends if the item despawns, so the assertion below is what shows that fire
        // formed where it lay.
        stepUntil(() -> !item.isAlive(), 6000, 3);
        assertTrue(level.getBlockState(item.blockPosition()).is(Blocks.FIRE));

        fill(16, Y, -24, 24, Y, -16, soil(SoilBlockType.GRASS));
        BlockPos torch = new BlockPos(20, Y + 1, -20);
        level.setBlock(torch, TFCBlocks.TORCH.get().defaultBlockState(), 3);
        // 1000 random ticks per section speed up the torch's lighting of the grass. Fire anywhere
        // in the 3×3×3 cube around the torch counts.
        stepUntil(() -> count(torch, 1, s -> s.is(Blocks.FIRE)) > 0, 3000, 1000);
        assertTrue(count(torch, 1, s -> s.is(Blocks.FIRE)) > 0);
    }

    @Test
    void torchFireBesideItOverAGapClingsToEveryBurnableSide() {
        // The torch replaces the centre of a 3×3×3 stone block. The gap east of it is cleared
        // along with the block beneath it, and the log sits just outside the stone, east of the
        // gap.
        fill(-1, Y, -41, 1, Y + 2, -39, STONE.defaultBlockState());
        BlockPos torch = new BlockPos(0, Y + 1, -40), gap = torch.east();
        level.setBlock(torch, TFCBlocks.TORCH.get().defaultBlockState(), 3);
        level.setBlock(gap.below(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(gap, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(gap.east(), TFCBlocks.wood(Wood.OAK, Wood.BlockType.LOG).defaultBlockState(), 3);
        stepUntil(() -> !level.getBlockState(gap).isAir(), 8000, 4096);
        BlockState fire = level.getBlockState(gap);
        // The fire must face both the log to its east and the torch block to its west.
        assertTrue(fire.getValue(FireBlock.EAST) && fire.getValue(FireBlock.WEST), fire.toString());
    }

    @Test
    void landslidesNearAFireWaitUntilAPlayerBuildsInThatChunk() {
        fill(-24, Y, 16, -16, Y, 24, Blocks.NETHERRACK.defaultBlockState());
        // A row of nine fires along z = 16 lies in the same chunk as the dirt placed later.
        fill(-24, Y + 1, 16, -16, Y + 1, 16, Blocks.FIRE.defaultBlockState());
        WorldTrackerExt ext = (WorldTrackerExt) WorldTracker.get(level);
        long chunk = ChunkPos.asLong(new BlockPos(-20, Y, 20));
        // The wait ends once the tracker marks this chunk as suppressed, which the rest of the
        // test depends on.
        stepUntil(() -> ext.isChunkSuppressed(chunk), 3000, 3);
        BlockPos dirt = new BlockPos(-20, Y + 5, 20);
        // The dirt floats five blocks up with nothing under it, so a landslide would make it fall.
        level.setBlock(dirt, soil(SoilBlockType.DIRT), 3);
        WorldTracker.get(level).addLandslidePos(dirt);
        game.step(5);
        assertEquals(soil(SoilBlockType.DIRT), level.getBlockState(dirt));

        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(STONE));
        BlockPos floor = new BlockPos(-22, Y, 20);
        // The player's use of the stone item on the top face of floor puts stone at floor.above().
        // This is the player build that lifts the wait.
        game.player().gameMode.useItemOn(game.player(), level, game.player().getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        assertEquals(STONE, level.getBlockState(floor.above()).getBlock());
        // The position is added again, so the landslide check runs afresh after the build.
        WorldTracker.get(level).addLandslidePos(dirt);
        game.step(5);
        assertTrue(level.getBlockState(dirt).isAir());
    }

    @Test
    void aFireThatBurnsTheLeavesUnderItOnASuppressionPassLeavesItsChunkFreeForLandslides() {
        BlockPos fire = new BlockPos(56, Y + 1, -56);
        level.setBlock(fire.below(), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        level.setBlock(fire, Blocks.FIRE.defaultBlockState(), 3);
        // Time passes until the tick before a pass of every 100: the fire's first tick runs on the pass.
        long time = level.getGameTime() / 100 * 100 + 199;
        game.server().getAllLevels().forEach(l -> l.setGameTime(time));
        game.step(1);
        assertFalse(level.getBlockState(fire.below()).is(Blocks.OAK_LEAVES));
        assertFalse(((WorldTrackerExt) WorldTracker.get(level)).isChunkSuppressed(ChunkPos.asLong(fire)));
    }

    @Test
    void aFallingBlockStuckFor20TicksIsGone() {
        // Gravel is spawned 20 blocks above the platform, with zero for both of the constructor's
        // last two arguments.
        TFCFallingBlockEntity block = new TFCFallingBlockEntity(level, 0.5, Y + 20, 0.5, Blocks.GRAVEL.defaultBlockState(), 0, 0);
        block.setNoGravity(true); // as summoned with {NoGravity:1b}: it hangs still
        level.addFreshEntity(block);
        // After 19 ticks the block must still exist, and after 21 ticks it must be gone. The check
        // below shows it was removed, not placed as a block.
        game.step(19);
        assertTrue(block.isAlive());
        game.step(2);
        assertFalse(block.isAlive());
        assertFalse(level.getBlockState(block.blockPosition()).is(Blocks.GRAVEL));
    }

    @Test
    void lavaPouredOnFlatGroundRunsNorthFirstWithTheDropOffOfTheRegionsRock() {
        var c = Config.COMMON;
        List<IntValue> drops = List.of(c.dropOffFelsic, c.dropOffIntermediate, c.dropOffMafic, c.dropOffMetamorphic, c.dropOffSedimentary);
        // Drop-offs become 1 to 5 in list order, felsic through sedimentary. indexOf works here
        // because the five config values are distinct objects.
        drops.forEach(d -> d.set(drops.indexOf(d) + 1));
        BlockPos lava = new BlockPos(-20, Y + 1, 40);
        // Worked example: with mafic rock, rock gives 2, so drop is 3 and the north neighbour
        // should hold 8 - 3 = 5 after 31 ticks.
        int drop = 1 + rock(lava);
        fill(-28, Y, 32, -12, Y, 48, STONE.defaultBlockState());
        level.setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        game.step(31);
        assertEquals(8 - drop, level.getFluidState(lava.north()).getAmount());
        for (Direction side : List.of(Direction.SOUTH, Direction.EAST, Direction.WEST)) {
            assertTrue(level.getBlockState(lava.relative(side)).isAir(), side.getName());
        }
    }

    @Test
    void lavaFallingIntoWaterMakesTheRegionsIgneousCobble() {
        BlockPos water = new BlockPos(20, Y + 1, 40);
        fill(17, Y, 37, 23, Y, 43, STONE.defaultBlockState());
        level.setBlock(water, Blocks.WATER.defaultBlockState(), 3);
        // The expected block is read before the lava is placed: the cobble of the igneous rock
        // that the region has at the water's position.
        Block cobble = RockRegionHelper.getRegions().getIgneousRockAt(level, water).getBlock(Rock.BlockType.COBBLE).get();
        // The lava source sits three blocks above the water, so it has to fall onto the water.
        level.setBlock(water.above(3), Blocks.LAVA.defaultBlockState(), 3);
        game.step(100);
        assertEquals(cobble, level.getBlockState(water).getBlock());
    }

    @Test
    void aNewWaterSourceBesideUnnaturalWaterIsNotNatural() {
        // The stone shell is two blocks high, so the gap has a solid floor and stone walls to the
        // north and south. Only the east and west sides hold water.
        fill(37, Y, 38, 43, Y + 1, 42, STONE.defaultBlockState());
        BlockPos gap = new BlockPos(40, Y + 1, 40);
        level.setBlock(gap, Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(gap.east(), Blocks.WATER.defaultBlockState().setValue(NATURAL, false), 3);
        level.setBlock(gap.west(), Blocks.WATER.defaultBlockState().setValue(NATURAL, false), 3);
        game.step(20);
        // Two adjacent sources over a solid floor make the gap a source. The test then checks that
        // it inherits the sources' unnatural flag.
        assertTrue(level.getFluidState(gap).isSource());
        assertFalse(level.getBlockState(gap).getValue(NATURAL));
    }

    @Test
    void aHotSpringDepositsMineralSheetsAndSplashesAnItemDroppedInIt() {
        richRocks();
        Config.COMMON.mineralGenFrequencyHotSpring.set(1.0);
        // The spring is built at the player's height, so it lies in loaded chunks near the player.
        int y = (int) game.player().getY();
        fill(1, y - 1, -9, 7, y, -3, STONE.defaultBlockState());
        BlockPos spring = new BlockPos(4, y, -6);
        level.setBlock(spring, TFCFluids.SPRING_WATER.block().get().defaultBlockState(), 3);
        stepUntil(() -> count(spring, 3, s -> s.is(TFCVBlocks.MINERAL_SHEET.get())) > 0, 2000, 1000);
        assertTrue(count(spring, 3, s -> s.is(TFCVBlocks.MINERAL_SHEET.get())) > 0);
        level.addFreshEntity(new ItemEntity(level, 4.5, y + 0.1, -5.5, new ItemStack(Items.STICK)));
        game.step(1);
        // Reads the client's record of sounds played, which must include a bubble pop within one
        // tick of the stick landing.
        assertTrue(Minecraft.getInstance().getSoundManager().played().stream().anyMatch(p -> p.sound().getPath().equals("block.bubble_column.bubble_pop")));
    }

    @Test
    void fireJumpTablesCoverTheOuterReachAfterServerStart() {
        // FireBlockMixin uses them only when they reach its outer box: 2x the configured jump, at least one more.
        int h = Config.COMMON.maxFireJumpHorizontal.get(), up = Config.COMMON.maxFireJumpUp.get(), down = Config.COMMON.maxFireJumpDown.get();
        // Worked example: with h = 3, up = 1 and down = 2, the outer box is max(4, 6) = 6 across,
        // max(2, 2) = 2 up and max(3, 4) = 4 down. The tables then need a penalty distance of at
        // least 6 + 4 = 10 and at least 2 + 4 + 1 = 7 vertical costs. max(n + 1, 2n) keeps the
        // outer reach past n even when n is 0 or 1.
        int outerUp = Math.max(up + 1, 2 * up), outerDown = Math.max(down + 1, 2 * down);
        assertTrue(TFCVHelpers.PENALTY_MAX_DISTANCE >= Math.max(h + 1, 2 * h) + Math.max(outerUp, outerDown));
        assertTrue(TFCVHelpers.VERTICAL_COST_BY_DY.length >= outerUp + outerDown + 1);
    }

    @Test
    void fireInAHotDryPlaceJumpsThroughItsFloorIntoACharredCave() {
        // Seed 42's driest land within 1000 blocks of spawn (rain ~115 mm, fire factor ~0.45): charred soil feeds fire well.
        Vec3 back = game.player().position();
        int x = -832, y = 66, z = -328;
        // One tick passes with the player at the site before any block is set. The player's old
        // position is saved first, so it can be restored.
        game.player().setPos(x + 0.5, y + 4, z + 0.5);
        game.step(1);
        // Layers from the bottom: stone at y - 4, charred coarse dirt at y - 3, the air cave at y
        // - 2, a netherrack floor at y - 1, and 25 fires at y. Stone walls enclose the sides.
        fill(x - 3, y - 4, z - 3, x + 3, y - 1, z + 3, STONE.defaultBlockState());
        fill(x - 2, y, z - 2, x + 2, y + 3, z + 2, Blocks.AIR.defaultBlockState());
        fill(x - 2, y - 3, z - 2, x + 2, y - 3, z + 2, soil(SoilBlockType.COARSE_DIRT).setValue(CHARRED, 10));
        fill(x - 2, y - 2, z - 2, x + 2, y - 2, z + 2, Blocks.AIR.defaultBlockState());
        fill(x - 2, y - 1, z - 2, x + 2, y - 1, z + 2, Blocks.NETHERRACK.defaultBlockState());
        fill(x - 2, y, z - 2, x + 2, y, z + 2, Blocks.FIRE.defaultBlockState());
        // The cave lies two below the 25 fires, past their floor: vanilla spread reaches one down.
        BooleanSupplier jumped = () -> count(new BlockPos(x, y - 2, z), 2, s -> s.is(Blocks.FIRE)) > 25;
        stepUntil(jumped, 2000, 3);
        // The player is moved back before the assertion, so a failure does not leave later tests
        // at this far site.
        game.player().setPos(back);
        assertTrue(jumped.getAsBoolean());
    }

    @Test
    void lavaCutOffFromItsSourceWaitsTheRegionsTickDelayBeforeDrainingOn() {
        var c = Config.COMMON;
        List<IntValue> delays = List.of(c.tickDelayFelsic, c.tickDelayIntermediate, c.tickDelayMafic, c.tickDelayMetamorphic, c.tickDelaySedimentary);
        // With every drop-off at 2, the flow loses 2 per block, which gives the line described
        // below.
        List.of(c.dropOffFelsic, c.dropOffIntermediate, c.dropOffMafic, c.dropOffMetamorphic, c.dropOffSedimentary).forEach(d -> d.set(2));
        BlockPos lava = new BlockPos(20, Y + 1, 60);
        fill(12, Y, 52, 28, Y, 68, STONE.defaultBlockState());
        level.setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        game.step(120); // a line north: 8, 6, 4, 2
        delays.forEach(d -> d.set(100 + 10 * delays.indexOf(d)));
        // Worked example: in intermediate rock rock gives 1, so the delay is 110. The north cell
        // must still hold 2 after 30 + 109 = 139 ticks and be empty one tick later.
        int delay = 100 + 10 * rock(lava);
        level.setBlock(lava, Blocks.AIR.defaultBlockState(), 3);
        // after 30 ticks the neighbour falls to 2 and waits its spread delay; the next cell drains meanwhile
        game.step(30 + delay - 1);
        int left = level.getFluidState(lava.north()).getAmount();
        game.step(1);
        // The delays are reset before the assertions, so they are restored even if an assertion
        // fails.
        delays.forEach(d -> d.set(30));
        assertEquals(2, left);
        assertTrue(level.getFluidState(lava.north()).isEmpty());
    }

    @Test
    void naturalLavaInAVolcanosVentDepositsMineralSheetsDuringATremor() {
        richRocks();
        Config.COMMON.mineralGenFrequencyLava.set(1.0);
        Vec3 back = game.player().position();
        // The player stands near the vent so that triggerNearest picks this volcano.
        game.player().setPos(61, 90, 66); // beside the volcano whose spot scores high (the one nearer spawn does not)
        game.step(25);
        assertTrue(game.command("tfcv tremor triggerNearest 1").get(0).contains(" at 61, "));
        // The vent is the top block of the WORLD_SURFACE column at (61, 66), which must already be
        // lava.
        BlockPos vent = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(61, 0, 66)).below();
        assertTrue(level.getBlockState(vent).is(Blocks.LAVA));
        stepUntil(() -> count(vent, 4, s -> s.is(TFCVBlocks.MINERAL_SHEET.get())) > 0, 1000, 1000);
        // The tremor is cleared and the player moved back before the assertion, so later tests see
        // neither.
        game.command("tfcv tremor clear");
        game.player().setPos(back);
        assertTrue(count(vent, 4, s -> s.is(TFCVBlocks.MINERAL_SHEET.get())) > 0);
    }
}
