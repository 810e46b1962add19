// Stand-in for TFC's recipe data loading: reads data/<ns>/recipe/**.json of TFC's block recipe types into a RecipeManager.
package net.dries007.tfc.common.recipes;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;

import net.dries007.tfc.common.recipes.ingredients.BlockIngredient;

public final class TFCRecipeLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Only the tfc namespace is read, from each classpath root that holds this folder, and every
     * file gets a tfc id; a Minecraft datapack reload instead reads the recipe files of every
     * namespace from every pack.
     */
    private static final String ROOT = "data/tfc/recipe";

    private TFCRecipeLoader() {}

    /** Replaces TFC's block recipes in the manager with those read from the classpath, and rebuilds the caches. */
    public static void load(RecipeManager manager) {
        Map<ResourceLocation, JsonObject> jsons = readAll();
        List<RecipeHolder<?>> all = new ArrayList<>();
        for (RecipeHolder<?> holder : manager.getRecipes()) {
            if (!(holder.value() instanceof CollapseRecipe) && !(holder.value() instanceof LandslideRecipe)) {
                all.add(holder);
            }
        }
        CollapseRecipe.RECIPES.clear();
        LandslideRecipe.RECIPES.clear();
        for (Map.Entry<ResourceLocation, JsonObject> entry : jsons.entrySet()) {
            JsonObject json = entry.getValue();
            String type = json.has("type") ? json.get("type").getAsString() : "";
            try {
                BlockIngredient ingredient = parseIngredient(json.get("ingredient"));
                Optional<BlockState> result = json.has("result") ? Optional.of(parseBlock(json.get("result").getAsString()).defaultBlockState()) : Optional.empty();
                // Only tfc:collapse and tfc:landslide files become recipes, and any other type is
                // skipped without a log; a datapack reload loads every registered recipe type.
                if (type.equals("tfc:collapse")) {
                    CollapseRecipe recipe = new CollapseRecipe(ingredient, result);
                    CollapseRecipe.RECIPES.add(recipe);
                    all.add(new RecipeHolder<>(entry.getKey(), recipe));
                } else if (type.equals("tfc:landslide")) {
                    LandslideRecipe recipe = new LandslideRecipe(ingredient, result);
                    LandslideRecipe.RECIPES.add(recipe);
                    all.add(new RecipeHolder<>(entry.getKey(), recipe));
                }
            } catch (RuntimeException e) {
                LOGGER.error("Skipping recipe {}: {}", entry.getKey(), e.getMessage());
            }
        }
        manager.replaceRecipes(all);
        CollapseRecipe.CACHE.reload(CollapseRecipe.RECIPES);
        LandslideRecipe.CACHE.reload(LandslideRecipe.RECIPES);
    }

    private static BlockIngredient parseIngredient(JsonElement json) {
        List<Block> blocks = new ArrayList<>();
        List<TagKey<Block>> tags = new ArrayList<>();
        List<JsonElement> entries = new ArrayList<>();
        if (json instanceof JsonArray array) {
            array.forEach(entries::add);
        } else {
            entries.add(json);
        }
        for (JsonElement e : entries) {
            String s = e.isJsonObject() ? (e.getAsJsonObject().has("tag") ? "#" + e.getAsJsonObject().get("tag").getAsString() : e.getAsJsonObject().get("block").getAsString()) : e.getAsString();
            if (s.startsWith("#")) {
                tags.add(TagKey.create(Registries.BLOCK, ResourceLocation.parse(s.substring(1))));
            } else {
                blocks.add(parseBlock(s));
            }
        }
        return new BlockIngredient(List.copyOf(blocks), List.copyOf(tags));
    }

    private static Block parseBlock(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        if (!BuiltInRegistries.BLOCK.containsKey(rl)) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        return BuiltInRegistries.BLOCK.get(rl);
    }

    private static Map<ResourceLocation, JsonObject> readAll() {
        Map<ResourceLocation, JsonObject> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = TFCRecipeLoader.class.getClassLoader().getResources(ROOT);
            while (roots.hasMoreElements()) {
                URI uri = roots.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Collections.emptyMap())) {
                        readDir(fs.getPath(ROOT), out);
                    }
                } else {
                    readDir(Path.of(uri), out);
                }
            }
        } catch (IOException | URISyntaxException e) {
            LOGGER.error("Cannot list TFC recipes", e);
        }
        return out;
    }

    private static void readDir(Path root, Map<ResourceLocation, JsonObject> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                String rel = root.relativize(file).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tfc", rel.substring(0, rel.length() - 5));
                try (InputStream in = Files.newInputStream(file); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    out.put(id, JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        }
    }
}
