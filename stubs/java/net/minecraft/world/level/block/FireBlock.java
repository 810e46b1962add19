// Stand-in for Minecraft FireBlock: fire that ages, burns out its neighbours and spreads to flammable blocks nearby.
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Minecraft's fire builds a shape for each state, with thin side panels for the directions it
 * clings to. This stub overrides no shape, so every state, side-attached ones included, keeps
 * BaseFireBlock's floor slab.
 */
public class FireBlock extends BaseFireBlock {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    private static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = makeDirectionMap();

    private final Object2IntMap<Block> igniteOdds = new Object2IntOpenHashMap<>();
    private final Object2IntMap<Block> burnOdds = new Object2IntOpenHashMap<>();

    public FireBlock(Properties properties) {
        super(properties, 1.0F);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0).setValue(NORTH, false).setValue(EAST, false)
            .setValue(SOUTH, false).setValue(WEST, false).setValue(UP, false));
    }

    private static Map<Direction, BooleanProperty> makeDirectionMap() {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        map.put(Direction.NORTH, NORTH);
        map.put(Direction.EAST, EAST);
        map.put(Direction.SOUTH, SOUTH);
        map.put(Direction.WEST, WEST);
        map.put(Direction.UP, UP);
        return map;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE, NORTH, EAST, SOUTH, WEST, UP);
    }

    /**
     * Only these three blocks get odds here, while Minecraft's bootstrap sets them for many more.
     * Any other block reads 0 from both maps, so it neither burns out nor lets fire spread into
     * the air beside it.
     */
    public static void bootStrap() {
        FireBlock fire = (FireBlock) Blocks.FIRE;
        fire.setFlammable(Blocks.OAK_LOG, 5, 5);
        fire.setFlammable(Blocks.OAK_LEAVES, 30, 60);
        fire.setFlammable(Blocks.SHORT_GRASS, 60, 100);
    }

    public void setFlammable(Block block, int encouragement, int flammability) {
        igniteOdds.put(block, encouragement);
        burnOdds.put(block, flammability);
    }

    int getBurnOdds(BlockState state) {
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
            return 0;
        }
        return burnOdds.getInt(state.getBlock());
    }

    protected int getIgniteOdds(BlockState state) {
        if (state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) {
            return 0;
        }
        return igniteOdds.getInt(state.getBlock());
    }

    protected int getIgniteOdds(LevelReader level, BlockPos pos) {
        if (!level.isEmptyBlock(pos)) {
            return 0;
        }
        int odds = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            odds = Math.max(odds, level.getBlockState(neighbour).getFireSpreadSpeed(level, neighbour, direction.getOpposite()));
        }
        return odds;
    }

    public boolean canCatchFire(BlockGetter level, BlockPos pos, Direction face) {
        return level.getBlockState(pos).isFlammable(level, pos, face);
    }

    protected boolean isValidFireLocation(BlockGetter level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (canCatchFire(level, pos.relative(direction), direction.getOpposite())) {
                return true;
            }
        }
        return false;
    }

    protected boolean isNearRain(Level level, BlockPos pos) {
        return level.isRainingAt(pos) || level.isRainingAt(pos.west()) || level.isRainingAt(pos.east())
            || level.isRainingAt(pos.north()) || level.isRainingAt(pos.south());
    }

    protected BlockState getStateWithAge(LevelAccessor level, BlockPos pos, int age) {
        BlockState state = getState(level, pos);
        return state.is(Blocks.FIRE) ? state.setValue(AGE, age) : state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return getStateForPlacement(context.getLevel(), context.getClickedPos());
    }

    protected BlockState getStateForPlacement(BlockGetter level, BlockPos pos) {
        BlockPos below = pos.below();
        BlockState belowState = level.getBlockState(below);
        BlockState state = defaultBlockState();
        if (canCatchFire(level, below, Direction.UP) || belowState.isFaceSturdy(level, below, Direction.UP)) {
            return state;
        }
        for (Map.Entry<Direction, BooleanProperty> entry : PROPERTY_BY_DIRECTION.entrySet()) {
            Direction direction = entry.getKey();
            state = state.setValue(entry.getValue(), canCatchFire(level, pos.relative(direction), direction.getOpposite()));
        }
        return state;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP) || isValidFireLocation(level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return canSurvive(state, level, pos) ? getStateWithAge(level, pos, state.getValue(AGE)) : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        level.scheduleTick(pos, this, getFireTickDelay(level.random));
    }

    private static int getFireTickDelay(RandomSource random) {
        return 30 + random.nextInt(10);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.scheduleTick(pos, this, getFireTickDelay(level.random));
        if (!level.getGameRules().getBoolean(GameRules.RULE_DOFIRETICK)) {
            return;
        }
        if (!state.canSurvive(level, pos)) {
            level.removeBlock(pos, false);
            return;
        }
        BlockPos below = pos.below();
        boolean eternal = level.getBlockState(below).isFireSource(level, below, Direction.UP);
        int age = state.getValue(AGE);
        if (!eternal && level.isRaining() && isNearRain(level, pos) && random.nextFloat() < 0.2F + age * 0.03F) {
            level.removeBlock(pos, false);
            return;
        }
        int newAge = Math.min(15, age + random.nextInt(3) / 2);
        if (newAge != age) {
            state = state.setValue(AGE, newAge);
            level.setBlock(pos, state, Block.UPDATE_INVISIBLE);
        }
        if (!eternal) {
            if (!isValidFireLocation(level, pos)) {
                if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP) || age > 3) {
                    level.removeBlock(pos, false);
                }
                return;
            }
            if (age == 15 && random.nextInt(4) == 0 && !canCatchFire(level, below, Direction.UP)) {
                level.removeBlock(pos, false);
                return;
            }
        }
        boolean increasedBurnout = level.getBiome(pos).is(BiomeTags.INCREASED_FIRE_BURNOUT);
        int penalty = increasedBurnout ? -50 : 0;
        checkBurnOut(level, pos.east(), 300 + penalty, random, age, Direction.WEST);
        checkBurnOut(level, pos.west(), 300 + penalty, random, age, Direction.EAST);
        checkBurnOut(level, pos.below(), 250 + penalty, random, age, Direction.UP);
        checkBurnOut(level, pos.above(), 250 + penalty, random, age, Direction.DOWN);
        checkBurnOut(level, pos.north(), 300 + penalty, random, age, Direction.SOUTH);
        checkBurnOut(level, pos.south(), 300 + penalty, random, age, Direction.NORTH);

        BlockPos.MutableBlockPos target = new BlockPos.MutableBlockPos();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 4; dy++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }
                    int roll = dy > 1 ? 100 + (dy - 1) * 100 : 100;
                    target.setWithOffset(pos, dx, dy, dz);
                    int odds = this.getIgniteOdds(level, target);
                    if (odds <= 0) {
                        continue;
                    }
                    int chance = (odds + 40 + level.getDifficulty().getId() * 7) / (age + 30);
                    if (increasedBurnout) {
                        chance /= 2;
                    }
                    if (chance > 0 && random.nextInt(roll) <= chance && (!level.isRaining() || !isNearRain(level, target))) {
                        int spreadAge = Math.min(15, age + random.nextInt(5) / 4);
                        level.setBlock(target, getStateWithAge(level, target, spreadAge), Block.UPDATE_ALL);
                    }
                }
            }
        }
    }

    protected void checkBurnOut(Level level, BlockPos pos, int chance, RandomSource random, int age, Direction face) {
        BlockState state = level.getBlockState(pos);
        if (random.nextInt(chance) < state.getFlammability(level, pos, face)) {
            state.onCaughtFire(level, pos, face, null);
            if (random.nextInt(age + 10) < 5 && !level.isRainingAt(pos)) {
                int newAge = Math.min(age + random.nextInt(5) / 4, 15);
                level.setBlock(pos, getStateWithAge(level, pos, newAge), Block.UPDATE_ALL);
            } else {
                level.removeBlock(pos, false);
            }
        }
    }
}
