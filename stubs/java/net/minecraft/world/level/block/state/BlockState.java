// Stand-in for Minecraft BlockState: one property combination of a block; forwards the level's calls to the block.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    private static final double EPS = 1.0E-7;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.isInTag(tag, owner);
    }

    public boolean is(Holder<Block> holder) {
        return holder.value() == owner;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public boolean isAir() {
        return owner.properties.isAir;
    }

    public boolean isEmpty() {
        return isAir();
    }

    public boolean liquid() {
        return owner.properties.liquid;
    }

    public boolean canOcclude() {
        return owner.properties.canOcclude;
    }

    public boolean isRandomlyTicking() {
        return owner.isRandomlyTicking(this);
    }

    public int getLightEmission() {
        return owner.properties.lightEmission.applyAsInt(this);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return owner.getMapColor(this, level, pos);
    }

    public boolean hasBlockEntity() {
        return owner instanceof EntityBlock;
    }

    public boolean canBeReplaced() {
        return owner.properties.replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    public boolean canBeReplaced(Fluid fluid) {
        return owner.canBeReplaced(this, fluid);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /**
     * Minecraft compares the average size with 0.7291666 and honours forced-solid flags; this stub
     * uses 0.729 and has no such flags.
     */
    public boolean isSolid() {
        VoxelShape shape = getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
        if (shape.isEmpty()) {
            return false;
        }
        AABB b = shape.bounds();
        double average = (b.getXsize() + b.getYsize() + b.getZsize()) / 3.0;
        return average >= 0.729 || b.getYsize() >= 1.0;
    }

    /**
     * Minecraft also excludes cobweb and bamboo sapling here; this stub returns isSolid alone.
     */
    public boolean blocksMotion() {
        return isSolid();
    }

    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return isFull(getCollisionShape(level, pos));
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return canOcclude() && isFull(getShape(level, pos));
    }

    /** Sky light passes straight down through a state that holds no fluid and does not fill its whole block. */
    public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) {
        return !isFull(getShape(level, pos)) && getFluidState().isEmpty();
    }

    /**
     * Needs one box to fill the cube; Minecraft tests the merged shape, so boxes that fill the
     * cube only together count there but not here.
     */
    private static boolean isFull(VoxelShape shape) {
        for (AABB b : shape.toAabbs()) {
            if (b.minX <= EPS && b.minY <= EPS && b.minZ <= EPS && b.maxX >= 1 - EPS && b.maxY >= 1 - EPS && b.maxZ >= 1 - EPS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Minecraft tests the merged face of the block's support shape; here a single collision box
     * must cover the whole face by itself.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        List<AABB> boxes = getCollisionShape(level, pos).toAabbs();
        for (AABB b : boxes) {
            boolean coversX = b.minX <= EPS && b.maxX >= 1 - EPS;
            boolean coversY = b.minY <= EPS && b.maxY >= 1 - EPS;
            boolean coversZ = b.minZ <= EPS && b.maxZ >= 1 - EPS;
            boolean touches = switch (face) {
                case UP -> b.maxY >= 1 - EPS;
                case DOWN -> b.minY <= EPS;
                case EAST -> b.maxX >= 1 - EPS;
                case WEST -> b.minX <= EPS;
                case SOUTH -> b.maxZ >= 1 - EPS;
                case NORTH -> b.minZ <= EPS;
            };
            boolean covers = switch (face.getAxis()) {
                case Y -> coversX && coversZ;
                case X -> coversY && coversZ;
                case Z -> coversX && coversY;
            };
            if (touches && covers) {
                return true;
            }
        }
        return false;
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return owner.canSurvive(this, level, pos);
    }

    public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags) {
        updateNeighbourShapes(level, pos, flags, 512);
    }

    public void updateNeighbourShapes(LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        // Direction.values() runs down, up, north, south, west, east; Minecraft updates neighbours
        // west, east, north, south, down, up.
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = pos.relative(direction);
            BlockState neighbor = level.getBlockState(neighborPos);
            BlockState updated = neighbor.updateShape(direction.getOpposite(), this, level, neighborPos, pos);
            Block.updateOrDestroy(neighbor, updated, level, neighborPos, flags & ~Block.UPDATE_NEIGHBORS, recursionLeft);
        }
    }

    public void neighborChanged(Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.tick(this, level, pos, random);
    }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
        owner.randomTick(this, level, pos, random);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        owner.entityInside(this, level, pos, entity);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public boolean isFireSource(LevelReader level, BlockPos pos, Direction side) {
        return owner.isFireSource(this, level, pos, side);
    }

    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) {
        return owner.isFlammable(this, level, pos, face);
    }

    public int getFlammability(BlockGetter level, BlockPos pos, Direction face) {
        return owner.getFlammability(this, level, pos, face);
    }

    public int getFireSpreadSpeed(BlockGetter level, BlockPos pos, Direction face) {
        return owner.getFireSpreadSpeed(this, level, pos, face);
    }

    public void onCaughtFire(Level level, BlockPos pos, Direction face, LivingEntity igniter) {
        owner.onCaughtFire(this, level, pos, face, igniter);
    }
}
