// Stand-in for TFC TFCRecipeTypes: the collapse and landslide recipe types.
package net.dries007.tfc.common.recipes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only two types here; TFC registers many more, such as heating and anvil.
 */
public final class TFCRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "tfc");

    public static final DeferredHolder<RecipeType<?>, RecipeType<CollapseRecipe>> COLLAPSE = RECIPE_TYPES.register("collapse", id -> RecipeType.<CollapseRecipe>simple(id));
    public static final DeferredHolder<RecipeType<?>, RecipeType<LandslideRecipe>> LANDSLIDE = RECIPE_TYPES.register("landslide", id -> RecipeType.<LandslideRecipe>simple(id));

    private TFCRecipeTypes() {}
}
