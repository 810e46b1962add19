package belbelia.eruption;

import java.nio.file.Path;

import net.dries007.tfc.common.capabilities.ItemCapabilities;
import net.dries007.tfc.common.items.TFCItems;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import belbelia.common.entities.PyroclasticBomb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LavaReactionTest
{
    @Test
    void aWaterFilledBucketThrownIntoLavaLaunchesABombAnEmptyOneDoesNot(@TempDir Path dir)
    {
        Main game = Main.start(dir, 42);
        game.step(5);
        // The lava vent of the tuya near spawn.
        BlockPos lava = new BlockPos(61, game.level().getHeight(Heightmap.Types.WORLD_SURFACE, 61, 66) - 1, 66);
        assertEquals(Fluids.LAVA, game.level().getFluidState(lava).getType());
        ItemStack full = new ItemStack(TFCItems.WOODEN_BUCKET.get());
        full.getCapability(ItemCapabilities.FLUID).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        assertEquals(0, throwIn(game, lava, new ItemStack(TFCItems.WOODEN_BUCKET.get())));
        assertTrue(throwIn(game, lava, full) > 0);
        game.stop();
    }

    static int throwIn(Main game, BlockPos lava, ItemStack stack)
    {
        game.level().addFreshEntity(new ItemEntity(game.level(), lava.getX() + 0.5, lava.getY() + 0.2, lava.getZ() + 0.5, stack));
        game.step(3);
        int bombs = game.level().getEntitiesOfClass(PyroclasticBomb.class, new AABB(lava).inflate(64)).size();
        game.level().getEntitiesOfClass(PyroclasticBomb.class, new AABB(lava).inflate(64)).forEach(b -> b.discard());
        return bombs;
    }
}
