// Stand-in for Minecraft MappedRegistry: insertion-ordered registry; tags load lazily from classpath JSON.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jetbrains.annotations.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, List<String>> rawTags = new HashMap<>();
    private final Map<ResourceLocation, Set<T>> resolvedTags = new HashMap<>();
    private int resolvedAtSize = -1;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /**
     * No frozen state is checked, so registration works at any time, whereas Minecraft rejects
     * registration into a frozen registry.
     */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized @Nullable ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    @Override
    public synchronized @Nullable T get(ResourceLocation id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public synchronized Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.key());
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public synchronized Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        List<Holder<T>> out = new ArrayList<>();
        for (T value : resolve(tag.location())) {
            out.add(byValue.get(value));
        }
        return out;
    }

    @Override
    public synchronized boolean isInTag(TagKey<T> tag, T value) {
        return resolve(tag.location()).contains(value);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> ref : byId.values()) {
            values.add(ref.value());
        }
        return values.iterator();
    }

    private Set<T> resolve(ResourceLocation tagId) {
        if (resolvedAtSize != byId.size()) {
            resolvedTags.clear();
            resolvedAtSize = byId.size();
        }
        Set<T> set = resolvedTags.get(tagId);
        if (set == null) {
            set = new LinkedHashSet<>();
            collect(tagId, set, new HashSet<>());
            resolvedTags.put(tagId, set);
        }
        return set;
    }

    private void collect(ResourceLocation tagId, Set<T> out, Set<ResourceLocation> visiting) {
        // A tag that is already being expanded is skipped, so a cyclic reference ends quietly,
        // whereas Minecraft reports a cycle as an error.
        if (!visiting.add(tagId)) {
            return;
        }
        for (String entry : rawTag(tagId)) {
            if (entry.startsWith("#")) {
                collect(ResourceLocation.parse(entry.substring(1)), out, visiting);
            } else {
                Holder.Reference<T> ref = byId.get(ResourceLocation.parse(entry));
                // An id that is not registered is skipped silently, whereas Minecraft fails the
                // tag when a required entry is missing and skips only entries marked as not
                // required.
                if (ref != null) {
                    out.add(ref.value());
                }
            }
        }
    }

    private List<String> rawTag(ResourceLocation tagId) {
        List<String> entries = rawTags.get(tagId);
        if (entries != null) {
            return entries;
        }
        entries = new ArrayList<>();
        String path = "data/" + tagId.getNamespace() + "/tags/" + key.location().getPath() + "/" + tagId.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = MappedRegistry.class.getClassLoader();
        }
        try {
            Enumeration<URL> urls = loader.getResources(path);
            Set<String> seen = new HashSet<>();
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (!seen.add(url.toString())) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("values")) {
                        for (JsonElement value : json.getAsJsonArray("values")) {
                            // The replace flag and each entry's required flag are not read, so the
                            // entries of every matching file on the classpath are merged.
                            entries.add(value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString());
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
        rawTags.put(tagId, entries);
        return entries;
    }
}
