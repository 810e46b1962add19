// Stand-in for TFC TFCRecipeSerializers: the collapse and landslide serializers (JSON is read by TFCRecipeLoader).
package net.dries007.tfc.common.recipes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TFCRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "tfc");

    /**
     * Empty serializers that decode nothing, unlike TFC's, which read recipe JSON and network
     * data.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CollapseRecipe>> COLLAPSE = RECIPE_SERIALIZERS.register("collapse", () -> new RecipeSerializer<CollapseRecipe>() {});
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<LandslideRecipe>> LANDSLIDE = RECIPE_SERIALIZERS.register("landslide", () -> new RecipeSerializer<LandslideRecipe>() {});

    private TFCRecipeSerializers() {}
}
