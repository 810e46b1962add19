// Stand-in for TFC CollapseRecipe: which blocks collapse and what they become; starts and spreads collapses.
package net.dries007.tfc.common.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import net.dries007.tfc.common.TFCTags;
import net.dries007.tfc.common.entities.misc.TFCFallingBlockEntity;
import net.dries007.tfc.common.recipes.ingredients.BlockIngredient;
import net.dries007.tfc.config.TFCConfig;
import net.dries007.tfc.util.Helpers;
import net.dries007.tfc.util.collections.IndirectHashCollection;
import net.dries007.tfc.util.tracker.Collapse;
import net.dries007.tfc.util.tracker.WorldTracker;

public class CollapseRecipe extends BlockRecipe {
    public static final List<CollapseRecipe> RECIPES = new ArrayList<>();
    public static final IndirectHashCollection<Block, CollapseRecipe> CACHE = IndirectHashCollection.create(r -> r.getBlockIngredient().blocks(), () -> RECIPES);

    public CollapseRecipe(BlockIngredient ingredient, Optional<BlockState> output) {
        super(ingredient, output);
    }

    @Nullable
    public static CollapseRecipe getRecipe(BlockState state) {
        return RecipeHelpers.getRecipe(CACHE, state, state.getBlock());
    }

    public static boolean canCollapse(BlockState state) {
        return getRecipe(state) != null;
    }

    /** Starts a collapse at pos when the block there may start one and has nothing holding it up. */
    public static boolean tryTriggerCollapse(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockPos below = pos.below();
        // Here any tagged block with open space below goes straight on to startCollapse, and
        // startCollapse checks no supports either; TFC also rolls a trigger chance and does not
        // collapse blocks that are held up by support beams.
        if (level.isClientSide() || !Helpers.isBlock(state, TFCTags.Blocks.CAN_TRIGGER_COLLAPSE)
            || !TFCFallingBlockEntity.canFallThrough(level, below, Direction.DOWN, state)) {
            return false;
        }
        return startCollapse(level, pos);
    }

    public static boolean startCollapse(Level level, BlockPos center) {
        RandomSource random = level.getRandom();
        int radius = TFCConfig.SERVER.collapseMinRadius.get() + random.nextInt(Math.max(1, TFCConfig.SERVER.collapseRadiusVariance.get()));
        int radiusSquared = radius * radius;
        List<BlockPos> next = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            if (pos.distSqr(center) < radiusSquared && random.nextFloat() < TFCConfig.SERVER.collapsePropagateChance.get()) {
                BlockState state = level.getBlockState(pos);
                if (TFCFallingBlockEntity.canFallThrough(level, pos.below(), Direction.DOWN, state) && collapseBlock(level, pos.immutable(), state)) {
                    next.add(pos.above());
                }
            }
        }
        if (next.isEmpty()) {
            return false;
        }
        WorldTracker.get(level).addCollapseData(new Collapse(center, next, radiusSquared));
        return true;
    }

    /** Turns the block into its collapsed state and drops it as a falling block. */
    public static boolean collapseBlock(Level level, BlockPos pos, BlockState state) {
        CollapseRecipe recipe = getRecipe(state);
        if (recipe == null) {
            return false;
        }
        BlockState collapsed = recipe.assembleBlock(state);
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(new TFCFallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, collapsed, 2.0f, 20));
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return TFCRecipeSerializers.COLLAPSE.get();
    }

    @Override
    public RecipeType<?> getType() {
        return TFCRecipeTypes.COLLAPSE.get();
    }
}
