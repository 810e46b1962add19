package belbelia.common.blocks.rock;

import net.dries007.tfc.common.blocks.DirectionPropertyBlock;
import net.dries007.tfc.common.blocks.EntityBlockExtension;
import net.dries007.tfc.common.blocks.ExtendedProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import belbelia.common.blockentities.TFCVBlockEntities;

/**
 * Thin mineral crusts on up to six faces of a block space. Each face property marks a sheet lying
 * against the neighbour on that side; the block entity holds the ore item of every sheet.
 */
public class MineralSheetBlock extends Block implements DirectionPropertyBlock, EntityBlockExtension
{
    /**
     * One sixteenth thick slabs against each side, indexed by {@link Direction#get3DDataValue()}.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[] {
        box(0, 0, 0, 16, 1, 16),  // DOWN
        box(0, 15, 0, 16, 16, 16), // UP
        box(0, 0, 0, 16, 16, 1),  // NORTH
        box(0, 0, 15, 16, 16, 16), // SOUTH
        box(0, 0, 0, 1, 16, 16),  // WEST
        box(15, 0, 0, 16, 16, 16)  // EAST
    };

    public static VoxelShape getShapeForSingleFace(Direction face)
    {
        return SHAPES[face.get3DDataValue()];
    }

    /**
     * Sets the face's property, writes the state and stores the sheet's item for that face.
     *
     * @param face  the side of the block space that the sheet lies against
     * @param stack the ore item of the sheet, already split off
     */
    public static void addSheet(Level level, BlockPos pos, BlockState state, Direction face, ItemStack stack)
    {
        final BlockState newState = state.setValue(DirectionPropertyBlock.getProperty(face), true);
        level.setBlock(pos, newState, Block.UPDATE_ALL);
        level.getBlockEntity(pos, TFCVBlockEntities.MINERAL_SHEET.get()).ifPresent(sheets -> sheets.setSheet(face, stack));
    }

    private final ExtendedProperties properties;

    public MineralSheetBlock(ExtendedProperties properties)
    {
        super(properties.properties());
        this.properties = properties;

        BlockState state = getStateDefinition().any();
        for (Direction face : Direction.values())
        {
            state = state.setValue(DirectionPropertyBlock.getProperty(face), false);
        }
        registerDefaultState(state);
    }

    @Override
    public ExtendedProperties getExtendedProperties()
    {
        return properties;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
    {
        for (Direction face : Direction.values())
        {
            builder.add(DirectionPropertyBlock.getProperty(face));
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        VoxelShape shape = Shapes.empty();
        for (Direction face : Direction.values())
        {
            if (state.getValue(DirectionPropertyBlock.getProperty(face)))
            {
                shape = Shapes.or(shape, getShapeForSingleFace(face));
            }
        }
        return shape;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return getShape(state, level, pos, context);
    }

    /**
     * A sheet whose supporting face is no longer sturdy drops off. The block goes when its last
     * sheet does.
     */
    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos)
    {
        if (state.getValue(DirectionPropertyBlock.getProperty(direction)) && !neighborState.isFaceSturdy(level, neighborPos, direction.getOpposite()))
        {
            level.getBlockEntity(pos, TFCVBlockEntities.MINERAL_SHEET.get()).ifPresent(sheets -> dropSheet(level, pos, sheets.removeSheet(direction)));
            final BlockState newState = state.setValue(DirectionPropertyBlock.getProperty(direction), false);
            return hasAnySheet(newState) ? newState : Blocks.AIR.defaultBlockState();
        }
        return state;
    }

    /**
     * Whatever removes the block, the sheets it still holds drop as items.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
    {
        if (!newState.is(this))
        {
            level.getBlockEntity(pos, TFCVBlockEntities.MINERAL_SHEET.get()).ifPresent(sheets -> {
                for (Direction face : Direction.values())
                {
                    dropSheet(level, pos, sheets.removeSheet(face));
                }
            });
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private static boolean hasAnySheet(BlockState state)
    {
        for (Direction face : Direction.values())
        {
            if (state.getValue(DirectionPropertyBlock.getProperty(face)))
            {
                return true;
            }
        }
        return false;
    }

    private static void dropSheet(LevelAccessor level, BlockPos pos, ItemStack stack)
    {
        if (!stack.isEmpty() && level instanceof Level world && !world.isClientSide())
        {
            world.addFreshEntity(new ItemEntity(world, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }
}
