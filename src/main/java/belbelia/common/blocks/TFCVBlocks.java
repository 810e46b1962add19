package belbelia.common.blocks;

import java.util.function.Supplier;

import net.dries007.tfc.common.blocks.ExtendedProperties;
import net.dries007.tfc.common.blocks.wood.ExtendedRotatedPillarBlock;
import net.dries007.tfc.util.registry.RegistryHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import belbelia.common.blockentities.TFCVBlockEntities;
import belbelia.common.blocks.rock.MineralSheetBlock;

public class TFCVBlocks
{
    /**
     * Block properties are built inside the suppliers, because they name block entity types that
     * in turn name these blocks.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belbelia");

    /**
     * Layers of ash. Random ticks compact covered piles and let the wind blow exposed ones away.
     */
    public static final Id<PileBlock> VOLCANIC_ASH = register("volcanic_ash", () -> new PileBlock(ExtendedProperties.of()
        .mapColor(MapColor.COLOR_LIGHT_GRAY)
        .sound(SoundType.SAND)
        .strength(0.2f)
        .randomTicks()
        .noOcclusion()
        .blockEntity(TFCVBlockEntities.PILE)));

    /**
     * What buried logs turn into; an upright or lying log like the one it replaced.
     */
    public static final Id<ExtendedRotatedPillarBlock> PETRIFIED_WOOD = register("petrified_wood", () -> new ExtendedRotatedPillarBlock(ExtendedProperties.of()
        .mapColor(MapColor.COLOR_BROWN)
        .sound(SoundType.STONE)
        .strength(3.0f)
        .requiresCorrectToolForDrops()
        .properties()));

    /**
     * Has no item: its sheets drop the ore items they were made from.
     */
    public static final Id<MineralSheetBlock> MINERAL_SHEET = register("mineral_sheet", () -> new MineralSheetBlock(ExtendedProperties.of()
        .mapColor(MapColor.STONE)
        .sound(SoundType.STONE)
        .strength(0.5f)
        .noOcclusion()
        .blockEntity(TFCVBlockEntities.MINERAL_SHEET)));

    /**
     * Model-only blocks drawn by the bomb and geyser renderers, never placed in the world.
     */
    public static final Id<Block> PYROCLASTIC_BOMB = register("pyroclastic_bomb", () -> new Block(BlockBehaviour.Properties.of()
        .noCollission().noOcclusion().noLootTable()));
    public static final Id<Block> GEYSER_LAVA = register("geyser_lava", () -> new Block(BlockBehaviour.Properties.of()
        .noCollission().noOcclusion().noLootTable().lightLevel(state -> 15)));
    public static final Id<Block> GEYSER_WATER = register("geyser_water", () -> new Block(BlockBehaviour.Properties.of()
        .noCollission().noOcclusion().noLootTable()));

    public static <B extends Block> Id<B> register(String name, Supplier<? extends B> block)
    {
        return new Id<>(BLOCKS.register(name, block));
    }

    /**
     * The holder is deliberately no {@code ItemLike}: it is a supplier of the block, which is
     * what creative tab listings take.
     */
    public record Id<T extends Block>(DeferredHolder<Block, T> holder) implements RegistryHolder<Block, T> {}
}
