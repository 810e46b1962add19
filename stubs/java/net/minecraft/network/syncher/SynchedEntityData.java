// Stand-in for Minecraft SynchedEntityData: an entity's typed synced values, defined up front by a Builder.
package net.minecraft.network.syncher;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new IdentityHashMap<>();

    private final Object holder;
    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Object holder, Map<EntityDataAccessor<?>, Object> values) {
        this.holder = holder;
        this.values = values;
    }

    /**
     * Unlike Minecraft, which rejects ids above 254, no upper limit on ids is checked here.
     */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = nextId(clazz);
        NEXT_ID.put(clazz, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int nextId(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer next = NEXT_ID.get(c);
            if (next != null) {
                return next;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalArgumentException("Unknown synced data " + accessor.id() + " for " + holder);
        }
        return (T) values.get(accessor);
    }

    /**
     * Unlike Minecraft, a change marks nothing dirty and nothing is sent to clients; only the
     * holder's callback runs.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Object old = get(accessor);
        if (!Objects.equals(old, value)) {
            values.put(accessor, value);
            if (holder instanceof SyncedDataHolder h) {
                h.onSyncedDataUpdated(accessor);
            }
        }
    }

    public static class Builder {
        private final Object holder;
        private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

        public Builder(Object holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor)) {
                throw new IllegalArgumentException("Duplicate synced data " + accessor.id() + " for " + holder);
            }
            values.put(accessor, value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder, values);
        }
    }
}
