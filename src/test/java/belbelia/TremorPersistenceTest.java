/*
 * Triggers a peak 6 tremor in world a and runs it to time 3, then stops. It starts a separate
 * world b, then reopens a to check that the tremor comes back from a's save and counts on from 3
 * to 4.
 */
package belbelia;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.config.Config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TremorPersistenceTest
{
    @Test
    void tremorsActiveAtStopAreActiveAgainAfterTheNextStart(@TempDir Path dir)
    {
        Main game = Main.start(dir.resolve("a"), 42);
        // A very large chance keeps natural tremors out, so the list holds only the triggered one.
        Config.COMMON.tremorChance.set(10_000_000);
        game.step(25);
        game.command("tfcv tremor triggerNearest 6");
        game.step(3);
        String tremor = game.command("tfcv tremor list").get(1);
        assertTrue(tremor.contains("Max Intensity: 6.00 | Time: 3/"), tremor);
        game.stop();

        // A new world in between holds no tremors, so nothing is carried over in memory.
        game = Main.start(dir.resolve("b"), 42);
        assertEquals(List.of("No active tremors."), game.command("tfcv tremor list"));
        game.stop();

        game = Main.start(dir.resolve("a"), 42);
        // The line must equal the one read before the stop.
        assertEquals(List.of("Active tremors (closest last):", tremor), game.command("tfcv tremor list"));
        game.step(1);
        assertEquals(tremor.replace("Time: 3/", "Time: 4/"), game.command("tfcv tremor list").get(1));
        game.stop();
    }
}
