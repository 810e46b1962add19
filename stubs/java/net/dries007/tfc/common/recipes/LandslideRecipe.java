// Stand-in for TFC LandslideRecipe: loose blocks (soil, gravel, cobble) fall down, or slide off an edge, as TFC falling blocks.
package net.dries007.tfc.common.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import net.dries007.tfc.common.entities.misc.TFCFallingBlockEntity;
import net.dries007.tfc.common.recipes.ingredients.BlockIngredient;
import net.dries007.tfc.util.collections.IndirectHashCollection;

public class LandslideRecipe extends BlockRecipe {
    public static final List<LandslideRecipe> RECIPES = new ArrayList<>();
    public static final IndirectHashCollection<Block, LandslideRecipe> CACHE = IndirectHashCollection.create(r -> r.getBlockIngredient().blocks(), () -> RECIPES);

    public LandslideRecipe(BlockIngredient ingredient, Optional<BlockState> output) {
        super(ingredient, output);
    }

    @Nullable
    public static LandslideRecipe getRecipe(BlockState state) {
        return RecipeHelpers.getRecipe(CACHE, state, state.getBlock());
    }

    public static boolean tryLandslide(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) {
            return false;
        }
        LandslideRecipe recipe = getRecipe(state);
        if (recipe == null) {
            return false;
        }
        BlockPos target = null;
        if (TFCFallingBlockEntity.canFallThrough(level, pos.below(), Direction.DOWN, state)) {
            target = pos;
        } else {
            int start = level.getRandom().nextInt(4);
            for (int i = 0; i < 4 && target == null; i++) {
                Direction side = Direction.from2DDataValue((start + i) % 4);
                BlockPos sidePos = pos.relative(side);
                if (TFCFallingBlockEntity.canFallThrough(level, sidePos, side, state)
                    && TFCFallingBlockEntity.canFallThrough(level, sidePos.above(), side, state)
                    && TFCFallingBlockEntity.canFallThrough(level, sidePos.below(), Direction.DOWN, state)
                    && TFCFallingBlockEntity.canFallThrough(level, sidePos.below(2), Direction.DOWN, state)) {
                    target = sidePos;
                }
            }
        }
        if (target == null) {
            return false;
        }
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
        level.addFreshEntity(new TFCFallingBlockEntity(level, target.getX() + 0.5, target.getY(), target.getZ() + 0.5, recipe.assembleBlock(state), 0, 0));
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return TFCRecipeSerializers.LANDSLIDE.get();
    }

    @Override
    public RecipeType<?> getType() {
        return TFCRecipeTypes.LANDSLIDE.get();
    }
}
