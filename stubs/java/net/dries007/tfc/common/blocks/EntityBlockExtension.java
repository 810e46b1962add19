// Stand-in for TFC EntityBlockExtension: a block whose block entity type comes from its ExtendedProperties.
package net.dries007.tfc.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public interface EntityBlockExtension extends EntityBlock {
    ExtendedProperties getExtendedProperties();

    @Nullable
    @Override
    default BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        BlockEntityType<?> type = getExtendedProperties().blockEntity();
        return type == null ? null : type.create(pos, state);
    }
}
