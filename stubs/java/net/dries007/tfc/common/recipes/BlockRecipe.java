// Stand-in for TFC BlockRecipe: a recipe from a block ingredient to an optional output state (none keeps the input).
package net.dries007.tfc.common.recipes;

import java.util.Optional;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.state.BlockState;

import net.dries007.tfc.common.recipes.ingredients.BlockIngredient;

public abstract class BlockRecipe implements Recipe<BlockState> {
    protected final BlockIngredient ingredient;
    protected final Optional<BlockState> output;

    protected BlockRecipe(BlockIngredient ingredient, Optional<BlockState> output) {
        this.ingredient = ingredient;
        this.output = output;
    }

    public BlockIngredient getBlockIngredient() {
        return ingredient;
    }

    public boolean matches(BlockState state) {
        return ingredient.test(state);
    }

    public BlockState assembleBlock(BlockState input) {
        return output.orElse(input);
    }
}
