// Stand-in for NeoForge ModelEvent: RegisterGeometryLoaders collects the custom model loaders by id (no models are baked here).
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    public static class RegisterGeometryLoaders extends ModelEvent {
        private final Map<ResourceLocation, IGeometryLoader<?>> loaders = new LinkedHashMap<>();

        public RegisterGeometryLoaders() {
        }

        public void register(ResourceLocation id, IGeometryLoader<?> loader) {
            if (loaders.containsKey(id)) {
                throw new IllegalStateException("Geometry loader already registered: " + id);
            }
            loaders.put(id, loader);
        }

        public Map<ResourceLocation, IGeometryLoader<?>> getLoaders() {
            return Collections.unmodifiableMap(loaders);
        }
    }
}
