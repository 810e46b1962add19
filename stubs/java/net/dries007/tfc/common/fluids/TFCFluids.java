// Stand-in for TFC TFCFluids: salt water and spring (hot) water, each a source/flowing fluid pair with its liquid block.
package net.dries007.tfc.common.fluids;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import net.dries007.tfc.common.blocks.HotWaterBlock;
import net.dries007.tfc.common.blocks.TFCBlocks;

/**
 * Only salt water and spring water are registered here; TFC also registers molten metals and many
 * other fluids.
 */
public final class TFCFluids {
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "tfc");

    public static final FluidId SALT_WATER = register("salt_water", false);
    public static final FluidId SPRING_WATER = register("spring_water", true);

    private TFCFluids() {}

    private static FluidId register(String name, boolean hot) {
        FlowingFluid[] pair = new FlowingFluid[2];
        DeferredBlock<?>[] block = new DeferredBlock<?>[1];
        pair[0] = new TFCWaterFluid.Source(() -> pair[0], () -> pair[1], () -> block[0].get());
        pair[1] = new TFCWaterFluid.Flowing(() -> pair[0], () -> pair[1], () -> block[0].get());
        FLUIDS.register(name, () -> pair[0]);
        FLUIDS.register("flowing_" + name, () -> pair[1]);
        block[0] = TFCBlocks.BLOCKS.register("fluid/" + name, () -> hot
            ? new HotWaterBlock(pair[0], BlockBehaviour.Properties.of().noCollission().liquid().noLootTable().randomTicks())
            : new LiquidBlock(pair[0], BlockBehaviour.Properties.of().noCollission().liquid().noLootTable()));
        return new FluidId(name, pair[0], pair[1], block[0]);
    }

    public record FluidId(String name, FlowingFluid source, FlowingFluid flowing, DeferredBlock<?> block) {}
}
