// Stand-in for Minecraft RecipeManager: the loaded recipes, grouped by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();
    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();

    public void replaceRecipes(Collection<RecipeHolder<?>> recipes) {
        Map<ResourceLocation, RecipeHolder<?>> ids = new LinkedHashMap<>();
        Map<RecipeType<?>, List<RecipeHolder<?>>> types = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            // A repeated id replaces the earlier holder here, yet both holders stay in the type
            // list. The game's immutable map builder throws on duplicate ids.
            ids.put(holder.id(), holder);
            types.computeIfAbsent(holder.value().getType(), t -> new ArrayList<>()).add(holder);
        }
        this.byId = ids;
        this.byType = types;
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<?>> list = byType.getOrDefault(type, List.of());
        return (List<RecipeHolder<T>>) (List<?>) List.copyOf(list);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return byId.values();
    }
}
