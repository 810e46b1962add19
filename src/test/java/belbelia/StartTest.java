/*
 * Starts the game in a temporary directory with seed 42, checks that the mod and its fire mixin
 * are in, and moves the player into the Nether. It then stops and starts again on the same
 * directory, checking that the saved world decides the seed, time, dimension and place.
 */
package belbelia;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.common.blocks.TFCVBlockStateProperties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest
{
    @Test
    void theGameLoadsTheModAndAnswersItsCommandsAcrossARestart(@TempDir Path dir)
    {
        Main game = Main.start(dir, 42);
        assertTrue(ModList.get().isLoaded(BelbeLia.MOD_ID));
        // The fire mixin added its property, so the mixins are applied.
        assertTrue(Blocks.FIRE.defaultBlockState().hasProperty(TFCVBlockStateProperties.FIRE_AGE));
        game.step(5);
        // No tremor has been triggered, so the list replies with its single empty-state line.
        assertEquals(java.util.List.of("No active tremors."), game.command("tfcv tremor list"));
        // Game time saved before the stop may only stay the same or grow after the reload.
        long time = game.level().getGameTime();
        // Moved into the nether as a portal or /tp does: chunks load there and the client follows.
        ServerLevel nether = game.server().getLevel(Level.NETHER);
        game.player().teleportTo(nether, 300.5, 128, -40.5, 90, 0);
        game.step(5);
        // x 364 is 64 blocks east of the arrival at 300.5, so chunks beyond the player's own must
        // have loaded.
        assertTrue(nether.isLoaded(new BlockPos(300 + 64, 128, -40)));
        assertSame(nether, Minecraft.getInstance().level.mirror());
        Vec3 at = game.player().position();
        game.stop();

        // Seed 7 differs from 42, so the seed check below passes only if the saved world keeps its
        // own seed.
        game = Main.start(dir, 7);
        assertEquals(42, game.level().getSeed());
        assertTrue(game.level().getGameTime() >= time);
        // The world keeps its player's dimension and place.
        assertSame(nether = game.server().getLevel(Level.NETHER), game.player().level());
        assertEquals(at, game.player().position());
        assertTrue(nether.players().contains(game.player()));
        game.stop();
    }
}
