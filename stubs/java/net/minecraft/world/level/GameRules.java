// Stand-in for Minecraft GameRules: the per-level boolean and integer rules (fire ticks, random tick speed).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private static final Map<Key<?>, Object> DEFAULTS = new HashMap<>();

    public static final Key<BooleanValue> RULE_DOFIRETICK = registerBoolean("doFireTick", true);
    public static final Key<IntegerValue> RULE_RANDOMTICKING = registerInt("randomTickSpeed", 3);

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
        for (Key<?> key : KEYS.values()) {
            Object def = DEFAULTS.get(key);
            rules.put(key, def instanceof Boolean b ? new BooleanValue(b) : new IntegerValue((Integer) def));
        }
    }

    private static Key<BooleanValue> registerBoolean(String id, boolean def) {
        Key<BooleanValue> key = new Key<>(id);
        KEYS.put(id, key);
        DEFAULTS.put(key, def);
        return key;
    }

    private static Key<IntegerValue> registerInt(String id, int def) {
        Key<IntegerValue> key = new Key<>(id);
        KEYS.put(id, key);
        DEFAULTS.put(key, def);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.get(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) {
            tag.putString(e.getKey().getId(), e.getValue().serialize());
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) {
            if (tag.contains(e.getKey().getId())) {
                e.getValue().deserialize(tag.getString(e.getKey().getId()));
            }
        }
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        abstract String serialize();

        abstract void deserialize(String value);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * This setter, like the integer one, changes the value silently. The game's setter also
         * takes the server and notifies the rule's change listener.
         */
        public void set(boolean value) {
            this.value = value;
        }

        @Override
        String serialize() {
            return Boolean.toString(value);
        }

        @Override
        void deserialize(String s) {
            value = Boolean.parseBoolean(s);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }

        @Override
        String serialize() {
            return Integer.toString(value);
        }

        @Override
        void deserialize(String s) {
            // Unparsable text keeps the old value here, while the game logs a warning and sets the
            // value to 0.
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
