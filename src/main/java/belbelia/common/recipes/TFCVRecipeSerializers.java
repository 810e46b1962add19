package belbelia.common.recipes;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;

public class TFCVRecipeSerializers
{
    /**
     * Empty for now: the mod's collapse recipes are written and read with TFC's collapse serializer.
     */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "belbelia");
}
