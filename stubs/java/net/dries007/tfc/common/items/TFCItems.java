// Stand-in for TFC TFCItems: block items of the rock, soil and wood blocks, the torch, the wooden bucket and ore pieces.
package net.dries007.tfc.common.items;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import net.dries007.tfc.common.blocks.TFCBlocks;
import net.dries007.tfc.common.blocks.rock.Ore;
import net.dries007.tfc.common.blocks.soil.SoilBlockType;
import net.dries007.tfc.common.blocks.wood.Wood;

/**
 * Only these block items, the torch, the wooden bucket and ore pieces are registered here; TFC
 * also registers its tools, food and many other items.
 */
public final class TFCItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("tfc");

    public static final List<DeferredItem<BlockItem>> BLOCK_ITEMS = new ArrayList<>();
    public static final DeferredItem<TorchItem> TORCH = ITEMS.register("torch", () -> new TorchItem(TFCBlocks.TORCH.get(), TFCBlocks.WALL_TORCH.get(), new Item.Properties()));
    public static final DeferredItem<FluidContainerItem> WOODEN_BUCKET = ITEMS.register("wooden_bucket", () -> new FluidContainerItem(new Item.Properties()));
    public static final Map<Ore, DeferredItem<Item>> ORES = new EnumMap<>(Ore.class);
    public static final Map<Ore, Map<Ore.Grade, DeferredItem<Item>>> GRADED_ORES = new EnumMap<>(Ore.class);

    static {
        TFCBlocks.ROCK_BLOCKS.values().forEach(types -> types.values().forEach(TFCItems::blockItem));
        TFCBlocks.MAGMA_BLOCKS.values().forEach(TFCItems::blockItem);
        for (SoilBlockType type : SoilBlockType.values()) {
            TFCBlocks.SOIL.get(type).values().forEach(TFCItems::blockItem);
        }
        for (Wood wood : Wood.values()) {
            TFCBlocks.WOODS.get(wood).values().forEach(TFCItems::blockItem);
        }
        for (Ore ore : Ore.values()) {
            if (ore.isGraded()) {
                Map<Ore.Grade, DeferredItem<Item>> grades = new EnumMap<>(Ore.Grade.class);
                for (Ore.Grade grade : Ore.Grade.values()) {
                    grades.put(grade, ITEMS.register("ore/" + grade.getSerializedName() + "_" + ore.getSerializedName(), () -> new Item(new Item.Properties())));
                }
                GRADED_ORES.put(ore, grades);
            } else {
                ORES.put(ore, ITEMS.register("ore/" + ore.getSerializedName(), () -> new Item(new Item.Properties())));
            }
        }
    }

    private TFCItems() {}

    private static void blockItem(DeferredBlock<?> block) {
        BLOCK_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
    }
}
