/*
 * Registers the mod's block entity types, the ash pile and the mineral sheet, in a deferred
 * register under the belbelia namespace. Each type is built lazily from a constructor reference
 * and a supplier of its one valid block, then wrapped in an Id record. The block entities reach
 * their own type through that record's get() in their constructors.
 */
package belbelia.common.blockentities;

import java.util.function.Supplier;

import net.dries007.tfc.util.registry.RegistryHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import belbelia.common.blocks.TFCVBlocks;

public class TFCVBlockEntities
{
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belbelia");

    public static final Id<TFCVPileBlockEntity> PILE = register("pile", TFCVPileBlockEntity::new, TFCVBlocks.VOLCANIC_ASH);
    public static final Id<MineralSheetBlockEntity> MINERAL_SHEET = register("mineral_sheet", MineralSheetBlockEntity::new, TFCVBlocks.MINERAL_SHEET);

    /**
     * The valid block is resolved only when the type is built, after the blocks are registered.
     */
    public static <T extends BlockEntity> Id<T> register(String name, BlockEntityType.BlockEntitySupplier<T> factory, Supplier<? extends Block> block)
    {
        // build(null) passes no data-fixer type. The lambda runs only when the register fires, so
        // block.get() is not called while this class loads.
        return new Id<>(BLOCK_ENTITIES.register(name, () -> BlockEntityType.Builder.of(factory, block.get()).build(null)));
    }

    /**
     * Wraps the deferred holder so the type is reached through the RegistryHolder interface rather
     * than through the holder directly.
     */
    public record Id<T extends BlockEntity>(DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> holder) implements RegistryHolder<BlockEntityType<?>, BlockEntityType<T>> {}
}
