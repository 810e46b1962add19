// Stand-in for TFC BlockItemPlacement: whether a state may be placed at the context's position.
package net.dries007.tfc.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class BlockItemPlacement {
    private BlockItemPlacement() {}

    public static boolean canPlace(BlockPlaceContext context, BlockState state) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!state.canSurvive(level, pos)) {
            return false;
        }
        for (AABB box : state.getCollisionShape(level, pos).move(pos.getX(), pos.getY(), pos.getZ()).toAabbs()) {
            if (!level.getEntitiesOfClass(LivingEntity.class, box).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
