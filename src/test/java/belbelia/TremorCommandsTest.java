/*
 * Drives the mod's tremor and export commands through one shared game started with seed 42. It
 * checks the command replies, the tremors the list shows, the shake and sounds the client gets,
 * the exported PNG maps, region item seeding, collapse recipes and vent blocking. The game starts
 * once for the whole class. A very large tremor chance keeps natural tremors away, and each test
 * begins with a clear so that tremors from earlier tests don't count. Tests that move the player
 * put it back on the surface at 0, 0, because later tests use its position.
 */
package belbelia;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.dries007.tfc.common.recipes.CollapseRecipe;
import net.dries007.tfc.common.recipes.ingredients.BlockIngredient;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.config.Config;
import belbelia.common.entities.PyroclasticFlow;
import belbelia.common.recipes.TFCVCollapseRecipe;
import belbelia.network.ClientShakeData;
import belbelia.util.TFCVHelpers;
import belbelia.util.TremorEvent;
import belbelia.util.regions.ItemRegionHelper;
import belbelia.util.regions.ItemRegionHelperExporter;
import belbelia.util.regions.RockRegionHelper;
import belbelia.util.regions.RockRegionHelperExporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TremorCommandsTest
{
    /**
     * Group 1 is the optional type word with its space, groups 2 to 4 the centre's x, y and z,
     * group 6 the type from the optional "(type: ...)" part, and group 7 the peak. For "Triggered
     * tremor at 120, 64, -30 (type: cone) with peak 6.0", group 1 is null and group 7 is 6.0.
     */
    static final Pattern TRIGGERED = Pattern.compile("Triggered (\\w+ )?tremor at (-?\\d+), (-?\\d+), (-?\\d+) (\\(type: (\\w+)\\) )?with peak ([\\d.]+)");
    @TempDir
    static Path dir;
    static Main game;

    @BeforeAll
    static void start()
    {
        game = Main.start(dir, 42);
        // No tremor starts on its own unless a test asks for it (the chance is multiplied by the centres + 1).
        Config.COMMON.tremorChance.set(10_000_000);
        game.step(25);
    }

    @AfterAll
    static void stop()
    {
        game.stop();
    }

    @BeforeEach
    void clear()
    {
        // Clearing before each test keeps counts such as the list size from including tremors left
        // by an earlier test; when none are active, the error reply is ignored here.
        game.command("tfcv tremor clear");
    }

    /**
     * Runs command and requires its first reply line to match TRIGGERED, failing with the whole
     * reply otherwise; callers read the centre, type and peak from the returned groups.
     */
    static Matcher trigger(String command)
    {
        List<String> reply = game.command(command);
        Matcher m = TRIGGERED.matcher(reply.get(0));
        assertTrue(m.matches(), reply.toString());
        return m;
    }

    @Test
    void triggerNearestStartsATremorAtAVolcanoAndListShowsItsTimeRising()
    {
        Matcher m = trigger("tfcv tremor triggerNearest 6");
        // The peak is echoed as a float, so 6 reads back as 6.0.
        assertEquals("6.0", m.group(7));
        int x = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(4));
        // A real centre: its column holds the volcano's lava vent.
        assertTrue(java.util.stream.IntStream.range(0, 256).anyMatch(y -> game.level().getBlockState(new BlockPos(x, y, z)).is(Blocks.LAVA)));
        // The list line starts with the centre and type; the loop then expects its time to read 1,
        // 2 and 3 after each single tick.
        String location = " - Location: " + x + ", " + m.group(3) + ", " + z + " | Type: " + m.group(6);
        for (int t = 1; t <= 3; t++) {
            game.step(1);
            List<String> list = game.command("tfcv tremor list");
            // A heading and the one tremor, since the clear ran before this test.
            assertEquals(2, list.size(), list.toString());
            assertTrue(list.get(1).startsWith(location) && list.get(1).contains("Max Intensity: 6.00 | Time: " + t + "/"), list.get(1));
        }
        // The OfType form finds the same volcano and its new tremor replaces the running one.
        Matcher typed = trigger("tfcv tremor triggerNearestOfType " + m.group(6) + " 4");
        // All four parts are compared in one string: for a centre at 120, -30 the expected value
        // is the type, a space, then "120-304.0". Group 1 holds the type followed by its space.
        assertEquals(m.group(6) + " " + x + z + "4.0", typed.group(1) + typed.group(2) + typed.group(4) + typed.group(7));
        game.step(1);
        // Time 1 shows that the new tremor replaced the old one, which would have reached 4.
        assertTrue(game.command("tfcv tremor list").get(1).contains("Max Intensity: 4.00 | Time: 1/"));
    }

    @Test
    void triggerInRangeStartsOneTremorPerCentreAndClearRemovesThem()
    {
        // Counts the overworld centres at loaded positions; the command's count within 300 blocks
        // must equal it.
        long inRange = TremorEvent.VOLCANO_CENTERS.get(Level.OVERWORLD).stream().filter(c -> game.level().isLoaded(c.pos())).count();
        assertTrue(inRange >= 2, "centres near spawn: " + inRange);
        assertEquals(List.of("Triggered " + inRange + " tremors within 300 blocks."), game.command("tfcv tremor triggerInRange 300 5"));
        game.step(1);
        List<String> list = game.command("tfcv tremor list");
        // One heading line plus one line per tremor.
        assertEquals(inRange + 1, list.size());
        // Each line is reduced to its type. The heading has no Type and stays whole, adding one
        // distinct value, hence the minus one. So every tremor must have a different type.
        assertEquals(inRange, list.stream().map(l -> l.replaceAll(".*Type: (\\w+).*", "$1")).distinct().count() - 1);

        // Flow entities are counted before the command, so at least one new one must appear.
        long flows = flows();
        assertEquals(List.of("Triggered " + inRange + " pyroclastic flows within 300 blocks."), game.command("tfcv tremor pyroclasticFlow 300"));
        assertTrue(flows() > flows);

        assertEquals(List.of("Cleared all " + inRange + " active tremors."), game.command("tfcv tremor clear"));
        assertEquals(List.of("No active tremors."), game.command("tfcv tremor list"));
        // After the clear no tremor is active, so the flow command finds no volcano.
        assertEquals(List.of("No active volcanoes found."), game.command("tfcv tremor pyroclasticFlow 300"));
        // list was read before the clear; its second line supplies one type to trigger by.
        String type = list.get(1).replaceAll(".*Type: (\\w+).*", "$1");
        // The distinct-type check above means only one centre of this type is in range, so the
        // reply counts 1.
        assertEquals(List.of("Triggered 1 '" + type + "' tremors within 300 blocks."), game.command("tfcv tremor triggerInRangeOfType " + type + " 300"));
    }

    static long flows()
    {
        // Counts every loaded entity that is a PyroclasticFlow.
        return StreamSupport.stream(game.level().getAllEntities().spliterator(), false).filter(PyroclasticFlow.class::isInstance).count();
    }

    @Test
    void wrongInputsGetTheirErrorReplies()
    {
        // These are the argument parser's bound messages: ranges start at 1 and the peak may not
        // exceed 10.0.
        assertEquals("Integer must not be less than 1, found 0", game.command("tfcv tremor triggerInRange 0").get(0));
        assertEquals("Integer must not be less than 1, found 0", game.command("tfcv export volcanomap 0").get(0));
        assertEquals(List.of("No volcanoes of type 'bogus' found."), game.command("tfcv tremor triggerNearestOfType bogus"));
        assertEquals("Float must not be more than 10.0, found 50.0", game.command("tfcv tremor triggerNearest 50").get(0));
        // clear() already ran before this test, so this clear finds nothing.
        assertEquals(List.of("No tremors are currently active."), game.command("tfcv tremor clear"));
    }

    @Test
    void exportsDrawTheCentresTremorsAndRegionsAroundThePlayer() throws Exception
    {
        Matcher m = trigger("tfcv tremor triggerNearest 10");
        // The assertions map world x, z to pixel x + r, z + r, so the exports are taken as centred
        // on 0, 0 with radius 100.
        int x = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(4)), r = 100;
        game.step(2);
        for (String map : List.of("volcanomap 100", "intensitymap 100", "lavaregions 100", "hotsprings 100", "rockmap 100 true")) {
            // Each export only replies that it has started; image() waits for the files.
            assertTrue(game.command("tfcv export " + map).get(0).startsWith("Exporting"));
        }
        BufferedImage volcano = image("volcano_distance_map"), intensity = image("tremor_intensity_map");
        // The distance map must be white at the centre and not white at pixel r, r, world 0, 0.
        assertEquals(0xFFFFFFFF, volcano.getRGB(x + r, z + r));
        assertNotEquals(0xFFFFFFFF, volcano.getRGB(r, r));
        // The intensity map must not be black at the tremor's centre, and must be black at pixel
        // 2r, 0, which is world 100, -100.
        assertNotEquals(0xFF000000, intensity.getRGB(x + r, z + r));
        assertEquals(0xFF000000, intensity.getRGB(2 * r, 0));
        BufferedImage lava = image("lava_region_map"), springs = image("hot_springs_region_map"), rock = image("extrusive_rock_region_map");
        // Each point's pixel must equal the exporter's colour for the helper's own lookup there,
        // so every map agrees with the region data it draws.
        for (int[] p : new int[][] {{0, 0}, {-r, -r}, {r, r}, {x, z}}) {
            assertEquals(ItemRegionHelperExporter.itemColor(ItemRegionHelper.getLavaItem(p[0], p[1])), lava.getRGB(p[0] + r, p[1] + r));
            assertEquals(ItemRegionHelperExporter.itemColor(ItemRegionHelper.getHotSpringsItem(p[0], p[1])), springs.getRGB(p[0] + r, p[1] + r));
            assertEquals(RockRegionHelperExporter.rockColor(RockRegionHelper.getRegions().getExtrusiveRockAt(p[0], p[1])), rock.getRGB(p[0] + r, p[1] + r));
        }
    }

    /** Exports run on their own thread: waits for the file. */
    static BufferedImage image(String prefix) throws Exception
    {
        // Up to 200 tries 50 ms apart, about ten seconds, before failing.
        for (int i = 0; i < 200; i++) {
            // Files.list throws an IOException until the screenshots folder exists; that is caught
            // below and retried.
            try (Stream<Path> files = Files.list(dir.resolve("screenshots"))) {
                // Matches the prefix plus an underscore, because the file name goes on after the
                // prefix; null while no file is there.
                Path file = files.filter(f -> f.getFileName().toString().startsWith(prefix + "_")).findFirst().orElse(null);
                // A null from ImageIO.read and a read failure both count as not written yet, so
                // the loop retries.
                BufferedImage image = file == null ? null : ImageIO.read(file.toFile());
                if (image != null) {
                    return image;
                }
            } catch (java.io.IOException | RuntimeException e) {
                // not written yet
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + prefix + " PNG");
    }

    @Test
    void thePlayerNearARunningTremorGetsTheShakeAndLosesItWhenCleared()
    {
        Matcher m = trigger("tfcv tremor triggerNearest 10");
        int x = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(4));
        // Puts the player 4 blocks east of the centre, at the centre's y.
        game.player().setPos(x + 4.5, Integer.parseInt(m.group(3)), z + 0.5);
        // The shake starts once the tremor passes 0.001 of the maximum (within 180 ticks at peak 10); a tremor
        // sound follows once the player's sound cooldown (at most 280 ticks of game time) has run out.
        for (int t = 0; t < 500 && (ClientShakeData.BASE == 0 || !tremorSoundPlayed()); t++) {
            game.step(1);
        }
        assertTrue(ClientShakeData.BASE > 0 && tremorSoundPlayed());
        // x and z are compared as one number, x * 1000 + z; for a centre at 120, -30 both sides
        // must be 119970.
        assertEquals(x * 1000 + z, ClientShakeData.SURFACE_X * 1000 + ClientShakeData.SURFACE_Z);
        game.command("tfcv tremor clear");
        game.step(1);
        // One tick after the clear, the client's shake base is exactly zero again.
        assertEquals(0f, ClientShakeData.BASE);
        // Back on the surface at 0, 0 for later tests.
        game.player().setPos(0.5, game.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5);
    }

    static boolean tremorSoundPlayed()
    {
        // matches() needs the whole path to be ambient.tremor or ambient.earthquake.
        return Minecraft.getInstance().getSoundManager().played().stream().anyMatch(p -> p.sound().getPath().matches("ambient\\.(tremor|earthquake)"));
    }

    @Test
    void tremorsStartOnTheirOwnAtTheConfiguredChance()
    {
        // At chance 1, 40 ticks must start at least one tremor. The large value is restored before
        // the check so that no more start.
        Config.COMMON.tremorChance.set(1);
        game.step(40);
        Config.COMMON.tremorChance.set(10_000_000);
        // More than one line means the heading plus at least one tremor.
        assertTrue(game.command("tfcv tremor list").size() > 1);
    }

    @Test
    void aTremorStartedAfterTheCentreLoopIsNotFeltBeforeItsCentreIsSet()
    {
        // As tickLevel adds a natural start that rolled no buildup, then shakes its players in the same tick.
        TremorEvent.VolcanoInfo info = TremorEvent.VOLCANO_CENTERS.get(Level.OVERWORLD).stream().filter(c -> game.level().isLoaded(c.pos())).findFirst().orElseThrow();
        // A RandomSource seeded with 1 builds the same tremor on every run.
        TremorEvent tremor = TremorEvent.create(Level.OVERWORLD, RandomSource.create(1), info);
        tremor.buildup = 0;
        // Goes straight into the active map, keyed by the centre, without a command.
        TremorEvent.ACTIVE.get(Level.OVERWORLD).put(info.pos(), tremor);
        game.player().setPos(info.pos().getX() + 0.5, info.pos().getY(), info.pos().getZ() + 0.5);
        // Applies the tremor to the player directly, before any tick has handled it; the tick
        // after that carries the shake to the client.
        TremorEvent.applyToPlayer(game.level(), game.player());
        game.step(1);
        assertTrue(ClientShakeData.BASE > 0);
        game.command("tfcv tremor clear");
        game.player().setPos(0.5, game.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5);
    }

    @Test
    void regionItemsFollowTheWorldSeedAndNotTheOrderOfTheOreCache()
    {
        long seed = game.level().getSeed();
        // The ore cache copied in reverse order: the same items, met in the opposite order.
        Map<Item, tfcregistryapi.util.registry.RegistryOre> reversed = new LinkedHashMap<>();
        new ArrayList<>(TFCVHelpers.CACHED_ORE_ITEMS.entrySet()).reversed().forEach(e -> reversed.put(e.getKey(), e.getValue()));
        // Items at the world's seed, sampled before any re-init.
        List<Item> world = lavaItems();
        // Another seed with the reversed order; most grid points should give a different item.
        ItemRegionHelper.init(31337, reversed);
        List<Item> other = lavaItems();
        // Back to the world seed but still reversed: the result must equal the first sample, so
        // the cache order has no effect. It also leaves the helper at the world seed for later
        // tests.
        ItemRegionHelper.init(seed, reversed);
        assertEquals(world, lavaItems());
        // Counts the grid points where both seeds agree; with 441 points this must be below 220.
        long same = java.util.stream.IntStream.range(0, world.size()).filter(i -> world.get(i) == other.get(i)).count();
        assertTrue(same < world.size() / 2, same + " of " + world.size());
    }

    @Test
    void collapseRecipesOfBothTypesLoadAndACopyingOneKeepsEachBlock()
    {
        RecipeManager manager = game.server().getRecipeManager();
        // The recipes as they were, put back at the end.
        List<RecipeHolder<?>> before = List.copyOf(manager.getRecipes());
        List<RecipeHolder<?>> recipes = new ArrayList<>(before);
        // A mod collapse recipe that turns gravel into sand.
        recipes.add(new RecipeHolder<>(TFCVHelpers.identifier("collapse/gravel"), new TFCVCollapseRecipe(BlockIngredient.of(Blocks.GRAVEL), Blocks.SAND.defaultBlockState())));
        // A TFC collapse recipe for cobblestone and dirt with no result state; dirt is expected to
        // collapse into dirt, keeping its block.
        recipes.add(new RecipeHolder<>(ResourceLocation.parse("tfc:collapse/soil"), new CollapseRecipe(BlockIngredient.of(Blocks.COBBLESTONE, Blocks.DIRT), Optional.empty())));
        manager.replaceRecipes(recipes);
        // Posting the update event after the replacement lets its listeners see the new recipe
        // set.
        NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(manager));
        BlockPos pos = game.player().blockPosition().above(20);
        for (Block[] io : new Block[][] {{Blocks.GRAVEL, Blocks.SAND}, {Blocks.DIRT, Blocks.DIRT}}) {
            // collapseBlock gets the state to collapse and must report success; the block left at
            // pos is sand for gravel and dirt for dirt.
            assertTrue(TFCVCollapseRecipe.collapseBlock(game.level(), pos, io[0].defaultBlockState()));
            assertEquals(io[1], game.level().getBlockState(pos).getBlock());
        }
        // Restores the recipes and clears the block for later tests.
        manager.replaceRecipes(before);
        NeoForge.EVENT_BUS.post(new RecipesUpdatedEvent(manager));
        game.level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    @Test
    void aVentIsBlockedOnlyWhenSomethingCoversItsLava()
    {
        // The first overworld centre at a loaded position.
        BlockPos vent = TremorEvent.VOLCANO_CENTERS.get(Level.OVERWORLD).stream().map(TremorEvent.VolcanoInfo::pos).filter(game.level()::isLoaded).findFirst().orElseThrow();
        // The heightmap gives the first position above the highest motion-blocking block, so the
        // block below top must be the vent's lava.
        BlockPos top = vent.atY(game.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, vent.getX(), vent.getZ()));
        assertEquals(Blocks.LAVA, game.level().getBlockState(top.below()).getBlock());
        assertFalse(TremorEvent.isLavaSourceBlocked(game.level(), vent));
        // Stone at top.above(), two blocks over the lava, must already count as blocking.
        game.level().setBlockAndUpdate(top.above(), Blocks.STONE.defaultBlockState());
        assertTrue(TremorEvent.isLavaSourceBlocked(game.level(), vent));
        game.level().setBlockAndUpdate(top.above(), Blocks.AIR.defaultBlockState());
    }

    /**
     * Samples a 21 by 21 grid from -1000 to 1000 in steps of 100 on both axes: 441 items in a
     * fixed order.
     */
    static List<Item> lavaItems()
    {
        List<Item> items = new ArrayList<>();
        for (int x = -1000; x <= 1000; x += 100) {
            for (int z = -1000; z <= 1000; z += 100) {
                items.add(ItemRegionHelper.getLavaItem(x, z));
            }
        }
        return items;
    }
}
