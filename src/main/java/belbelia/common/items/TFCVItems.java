package belbelia.common.items;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.dries007.tfc.util.registry.RegistryHolder;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import belbelia.common.blocks.TFCVBlocks;
import belbelia.common.blocks.rock.Mineral;

public class TFCVItems
{
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belbelia");

    /**
     * One ore item per mineral, {@code belbelia:ore/<mineral>}. The last path segment is the
     * mineral's name, which is how an item is matched back to its ore. Petrified wood is a block.
     */
    public static final Map<Mineral, Id<Item>> MINERALS = registerMinerals("ore", mineral -> mineral != Mineral.PETRIFIED_WOOD);
    /**
     * Powder of the minerals TFC has no counterpart of, {@code belbelia:powder/<mineral>}.
     */
    public static final Map<Mineral, Id<Item>> MINERAL_POWDER = registerMinerals("powder", mineral -> !mineral.hasTFCEquivalent() && mineral.hasPowder());
    public static final Id<Item> BAKED_VOLCANIC_ASH = register("baked_volcanic_ash", () -> new Item(new Item.Properties()));

    public static final Id<BlockItem> VOLCANIC_ASH = registerBlockItem("volcanic_ash", TFCVBlocks.VOLCANIC_ASH);
    public static final Id<BlockItem> PETRIFIED_WOOD = registerBlockItem("petrified_wood", TFCVBlocks.PETRIFIED_WOOD);

    private static Map<Mineral, Id<Item>> registerMinerals(String prefix, Predicate<Mineral> filter)
    {
        final Map<Mineral, Id<Item>> items = new EnumMap<>(Mineral.class);
        for (Mineral mineral : Mineral.values())
        {
            if (filter.test(mineral))
            {
                items.put(mineral, register(prefix + "/" + mineral.getSerializedName(), () -> new Item(new Item.Properties())));
            }
        }
        return Collections.unmodifiableMap(items);
    }

    private static Id<BlockItem> registerBlockItem(String name, Supplier<? extends Block> block)
    {
        return register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    public static <I extends Item> Id<I> register(String name, Supplier<? extends I> item)
    {
        return new Id<>(ITEMS.register(name, item));
    }

    /**
     * The holder is deliberately no {@code ItemLike}: it is a supplier of the item, which is what
     * creative tab listings take.
     */
    public record Id<T extends Item>(DeferredHolder<Item, T> holder) implements RegistryHolder<Item, T> {}
}
