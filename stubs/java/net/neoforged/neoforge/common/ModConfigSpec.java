// Stand-in for NeoForge ModConfigSpec: a config layout built in code (sections, typed values with defaults, ranges and comments) whose values read the loaded TOML.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    @Override
    public Correction correct(CommentedConfig data) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        int fixes = 0;
        Set<List<String>> known = new HashSet<>();
        for (ConfigValue<?> value : values) {
            Checked<?> checked = value.check(data.get(value.path));
            if (checked.fixed()) {
                fixes++;
            }
            out.set(value.path, checked.value());
            String comment = value.fullComment();
            if (comment != null) {
                out.setComment(value.path, comment);
            }
            known.add(value.path);
        }
        for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
            if (out.contains(section.getKey())) {
                out.setComment(section.getKey(), section.getValue());
            }
        }
        fixes += countUnknown(data, new ArrayList<>(), known);
        return new Correction(out, fixes);
    }

    private static int countUnknown(UnmodifiableConfig data, List<String> prefix, Set<List<String>> known) {
        int count = 0;
        for (UnmodifiableConfig.Entry entry : data.entrySet()) {
            List<String> path = new ArrayList<>(prefix);
            path.add(entry.getKey());
            Object raw = entry.getRawValue();
            if (raw instanceof UnmodifiableConfig sub && !known.contains(path)) {
                count += countUnknown(sub, path, known);
            } else if (!known.contains(path)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void acceptConfig(CommentedConfig data) {
        loaded = data;
        for (ConfigValue<?> value : values) {
            value.load(data.get(value.path));
        }
    }

    record Checked<T>(T value, boolean fixed) {
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();

        public Builder comment(String... lines) {
            comment.addAll(Arrays.asList(lines));
            return this;
        }

        /**
         * The key is ignored here. NeoForge records it as the translation key of the next value or
         * section, which its config screen shows.
         */
        public Builder translation(String key) {
            return this;
        }

        /**
         * Does nothing here. NeoForge marks the next defined value as taking effect only after a
         * world restart.
         */
        public Builder worldRestart() {
            return this;
        }

        public Builder push(String name) {
            currentPath.addAll(Arrays.asList(name.split("\\.")));
            if (!comment.isEmpty()) {
                sectionComments.put(List.copyOf(currentPath), String.join("\n", comment));
                comment.clear();
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max, takeComment()));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max, takeComment()));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() for " + String.join(".", currentPath));
            }
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private String takeComment() {
            String text = String.join("\n", comment);
            comment.clear();
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> other : values) {
                if (other.path.equals(value.path)) {
                    throw new IllegalArgumentException("Config value " + String.join(".", value.path) + " is defined twice");
                }
            }
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        private final T defaultValue;
        private final String comment;
        ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            if (defaultValue == null) {
                throw new IllegalArgumentException("Config value " + String.join(".", path) + " needs a default");
            }
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /**
         * Before any config is loaded, this stub returns the default. NeoForge's ConfigValue.get
         * throws an IllegalStateException when called before its config is loaded.
         */
        public T get() {
            return value != null ? value : defaultValue;
        }

        public void set(T newValue) {
            value = newValue;
            if (spec != null && spec.loaded != null) {
                spec.loaded.set(path, newValue);
            }
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return Collections.unmodifiableList(path);
        }

        Checked<T> check(Object raw) {
            if (defaultValue.getClass().isInstance(raw)) {
                return new Checked<>(cast(raw), false);
            }
            return new Checked<>(defaultValue, true);
        }

        String fullComment() {
            String extra = rangeComment();
            if (extra == null) {
                return comment.isEmpty() ? null : comment;
            }
            return comment.isEmpty() ? extra : comment + "\n" + extra;
        }

        String rangeComment() {
            return null;
        }

        void load(Object raw) {
            value = check(raw).value();
        }

        @SuppressWarnings("unchecked")
        private T cast(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, checkDefault(path, defaultValue, min, max), comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Checked<Integer> check(Object raw) {
            if (!isIntegral(raw)) {
                return new Checked<>(getDefault(), true);
            }
            long v = ((Number) raw).longValue();
            if (v < min) {
                return new Checked<>(min, true);
            }
            if (v > max) {
                return new Checked<>(max, true);
            }
            return new Checked<>((int) v, false);
        }

        @Override
        String rangeComment() {
            return "Range: " + min + " ~ " + max;
        }
    }


    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, checkDefault(path, defaultValue, min, max), comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Checked<Double> check(Object raw) {
            if (!(raw instanceof Number number) || Double.isNaN(number.doubleValue())) {
                return new Checked<>(getDefault(), true);
            }
            double v = number.doubleValue();
            if (v < min) {
                return new Checked<>(min, true);
            }
            if (v > max) {
                return new Checked<>(max, true);
            }
            return new Checked<>(v, false);
        }

        @Override
        String rangeComment() {
            return "Range: " + min + " ~ " + max;
        }
    }

    private static boolean isIntegral(Object raw) {
        return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
    }

    private static <N extends Comparable<N>> N checkDefault(List<String> path, N defaultValue, N min, N max) {
        if (min.compareTo(max) > 0 || defaultValue.compareTo(min) < 0 || defaultValue.compareTo(max) > 0) {
            throw new IllegalArgumentException("Default of " + String.join(".", path) + " (" + defaultValue + ") is outside " + min + " ~ " + max);
        }
        return defaultValue;
    }
}
