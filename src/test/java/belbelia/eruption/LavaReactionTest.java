/*
 * Integration tests for lava reactions in a seeded world: an item dropped into lava, or a lava
 * source poured near an active tremor, may launch PyroclasticBomb entities. Each test starts its
 * own game in a temporary directory with seed 42 and raises tremorChance before any ticks run.
 * throwIn and pourNearTremor set up the lava and then count bombs near it. Each bomb counted is
 * discarded at once, so later counts and later throws start with none left nearby.
 */
package belbelia.eruption;

import java.nio.file.Path;

import net.dries007.tfc.common.capabilities.ItemCapabilities;
import net.dries007.tfc.common.items.TFCItems;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.common.entities.PyroclasticBomb;
import belbelia.config.Config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LavaReactionTest
{
    @Test
    void aWaterFilledBucketDroppedIntoLavaAndAWaterBucketLaunchABombAnEmptyBucketDoesNot(@TempDir Path dir)
    {
        Main game = Main.start(dir, 42);
        Config.COMMON.tremorChance.set(10_000_000);
        game.step(5);
        // The lava vent of the tuya near spawn.
        BlockPos lava = new BlockPos(61, game.level().getHeight(Heightmap.Types.WORLD_SURFACE, 61, 66) - 1, 66);
        assertEquals(Fluids.LAVA, game.level().getFluidState(lava).getType());
        ItemStack full = new ItemStack(TFCItems.WOODEN_BUCKET.get());
        full.getCapability(ItemCapabilities.FLUID).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        // The empty wooden bucket goes in first and must launch nothing. Only after that are the
        // water-filled copy and the vanilla water bucket each expected to launch at least one
        // bomb.
        assertEquals(0, throwIn(game, lava, new ItemStack(TFCItems.WOODEN_BUCKET.get())));
        // The player drops a copy of the stack in hand
        assertTrue(throwIn(game, lava, full.copy()) > 0);
        assertTrue(throwIn(game, lava, new ItemStack(Items.WATER_BUCKET)) > 0);
        game.stop();
    }

    @Test
    void netherLavaNearATremorsCentreThrowsBombsOnlyWhereTheYearsNoiseIsAbove120(@TempDir Path dir)
    {
        Main game = Main.start(dir, 42);
        Config.COMMON.tremorChance.set(10_000_000);
        ServerLevel nether = game.server().getLevel(Level.NETHER);
        game.step(25);
        // Two nether cones of seed 42, each with a column at or next to it that the fixed 1-in-400 roll lets throw
        // (thresholds 202 and 171, under the 260 of a tremor at full). The noise of year 1000 is 127 at the first, 97 at the second.
        BlockPos[] lava = {pourNearTremor(game, nether, 1616, 1843, 1616, 1843), pourNearTremor(game, nether, 694, -334, 696, -333)};
        game.step(1400); // past any buildup
        // A random tick speed of 256 per section makes the lava's random ticks, and so its rolls
        // to throw, frequent enough to show up within the 200 ticks below.
        nether.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(256);
        int[] bombs = new int[2];
        // Bombs are discarded on the tick they are counted, so each one adds to the tally only
        // once. The two 300-block boxes cannot overlap, because the sites are about 2000 blocks
        // apart.
        for (int t = 0; t < 200; t++) {
            game.step(1);
            for (int i = 0; i < 2; i++) {
                for (PyroclasticBomb bomb : nether.getEntitiesOfClass(PyroclasticBomb.class, new AABB(lava[i]).inflate(300))) {
                    bombs[i]++;
                    bomb.discard();
                }
            }
        }
        assertTrue(bombs[0] > 0);
        assertEquals(0, bombs[1]);
        game.stop();
    }

    /** A tremor at the cone centred at (cx, cz); a lava source poured on the nether roof at (x, z), walled in. */
    static BlockPos pourNearTremor(Main game, ServerLevel nether, int cx, int cz, int x, int z)
    {
        // The player is placed over the cone centre so that triggerNearest finds that cone's
        // tremor. The command's first output line must name the centre's x and z.
        game.player().teleportTo(nether, cx + 0.5, 128, cz + 0.5, 0, 0);
        assertTrue(game.command("tfcv tremor triggerNearest 10").get(0).startsWith("Triggered tremor at " + cx + ", "));
        // The height is sampled at the cone centre (cx, cz), not at (x, z), so the source sits at
        // the centre's surface height even when it is offset from the centre.
        BlockPos lava = new BlockPos(x, nether.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, cx, cz), z);
        // Netherrack goes on all four horizontal sides before the lava is set, so the new source
        // cannot spread sideways.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            nether.setBlock(lava.relative(side), Blocks.NETHERRACK.defaultBlockState(), 3);
        }
        nether.setBlock(lava, Blocks.LAVA.defaultBlockState(), 3);
        return lava;
    }

    static int throwIn(Main game, BlockPos lava, ItemStack stack)
    {
        // The item spawns at the block centre, 0.2 above the lava block's base, so it starts
        // inside the lava.
        game.level().addFreshEntity(new ItemEntity(game.level(), lava.getX() + 0.5, lava.getY() + 0.2, lava.getZ() + 0.5, stack));
        game.step(3);
        // Bombs are counted before they are discarded, so the returned number covers this throw
        // only, and the next call sees an empty 64-block box.
        int bombs = game.level().getEntitiesOfClass(PyroclasticBomb.class, new AABB(lava).inflate(64)).size();
        game.level().getEntitiesOfClass(PyroclasticBomb.class, new AABB(lava).inflate(64)).forEach(b -> b.discard());
        return bombs;
    }
}
