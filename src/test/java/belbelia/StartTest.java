package belbelia;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.common.blocks.TFCVBlockStateProperties;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
        assertEquals(java.util.List.of("No active tremors."), game.command("tfcv tremor list"));
        long time = game.level().getGameTime();
        game.stop();

        game = Main.start(dir, 7);
        assertEquals(42, game.level().getSeed());
        assertTrue(game.level().getGameTime() >= time);
        game.stop();
    }
}
