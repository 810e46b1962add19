// Stand-in for TFC RecipeHelpers: finds the first cached block recipe matching a state.
package net.dries007.tfc.common.recipes;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.level.block.state.BlockState;

import net.dries007.tfc.util.collections.IndirectHashCollection;

public final class RecipeHelpers {
    private RecipeHelpers() {}

    @Nullable
    public static <K, R extends BlockRecipe> R getRecipe(IndirectHashCollection<K, R> cache, BlockState input, K key) {
        for (R recipe : cache.getAll(key)) {
            if (recipe.matches(input)) {
                return recipe;
            }
        }
        return null;
    }
}
