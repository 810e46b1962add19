// Stand-in for Minecraft StandingAndWallBlockItem: places the wall block on side faces, else the standing one.
package net.minecraft.world.item;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class StandingAndWallBlockItem extends BlockItem {
    protected final Block wallBlock;
    private final Direction attachmentDirection;

    public StandingAndWallBlockItem(Block block, Block wallBlock, Item.Properties properties, Direction attachmentDirection) {
        super(block, properties);
        this.wallBlock = wallBlock;
        this.attachmentDirection = attachmentDirection;
        BY_BLOCK.putIfAbsent(wallBlock, this);
    }

    @Override
    protected @Nullable BlockState getPlacementState(BlockPlaceContext context) {
        // This stub takes the order from the clicked face. The game instead tries the player's
        // nearest looking directions, skipping the opposite of the attachment direction, and it
        // also requires the chosen state to be unobstructed.
        Direction face = context.getClickedFace();
        boolean sideFirst = face.getAxis().isHorizontal();
        Block first = sideFirst ? wallBlock : getBlock();
        Block second = sideFirst ? getBlock() : wallBlock;
        BlockState state = survivingState(first, context);
        return state != null ? state : survivingState(second, context);
    }

    private static @Nullable BlockState survivingState(Block block, BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        return state != null && state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    public Direction getAttachmentDirection() {
        return attachmentDirection;
    }
}
