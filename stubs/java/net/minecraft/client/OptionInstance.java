// Stand-in for Minecraft OptionInstance: one settable option value.
package net.minecraft.client;

import java.util.Objects;

public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initialValue) {
        this.key = key;
        this.value = Objects.requireNonNull(initialValue);
    }

    public T get() {
        return value;
    }

    /**
     * Stores the value without Minecraft's range check or change callback.
     */
    public void set(T value) {
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
