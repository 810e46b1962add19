// Stand-in for NeoForge DeferredHolder: a holder for a registry entry known by id before it is registered; resolves once registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.key = ResourceKey.create(registryKey, id);
    }

    void bind(R newValue) {
        this.value = newValue;
    }

    private R lookup() {
        if (value == null) {
            Registry<R> registry = BuiltInRegistries.byKey(registryKey);
            if (registry != null) {
                value = registry.get(key.location());
            }
        }
        return value;
    }

    @Override
    public R value() {
        R current = lookup();
        // An unbound entry gives IllegalStateException here; NeoForge's DeferredHolder throws
        // NullPointerException instead.
        if (current == null) {
            throw new IllegalStateException("Registry entry not present: " + key.location());
        }
        return current;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    public boolean isBound() {
        return lookup() != null;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean equals(Object o) {
        // Only another DeferredHolder with the same key is equal here; NeoForge accepts any
        // reference Holder with that key.
        return o instanceof DeferredHolder<?, ?> other && other.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
