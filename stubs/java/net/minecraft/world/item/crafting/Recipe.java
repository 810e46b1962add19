// Stand-in for Minecraft Recipe: a recipe knows its type and serializer.
package net.minecraft.world.item.crafting;

public interface Recipe<I> {
    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();
}
