package belbelia.common.recipes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import belbelia.util.TFCVHelpers;

public class TFCVRecipeTypes
{
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(Registries.RECIPE_TYPE, "belbelia");

    /**
     * The mod's own collapse recipes, read next to TFC's when the collapse cache is rebuilt.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<TFCVCollapseRecipe>> COLLAPSE = RECIPE_TYPES.register("collapse", () -> RecipeType.simple(TFCVHelpers.identifier("collapse")));
}
