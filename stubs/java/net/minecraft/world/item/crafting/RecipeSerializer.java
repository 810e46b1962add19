// Stand-in for Minecraft RecipeSerializer: marks the serializer a recipe names.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T extends Recipe<?>> {
}
