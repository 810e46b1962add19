// Stand-in for TFC IndirectHashCollection: values indexed by each of their keys; built from the value supplier on first use, rebuilt on reload.
package net.dries007.tfc.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class IndirectHashCollection<K, R> {
    private final Function<R, ? extends Iterable<? extends K>> keyExtractor;
    private final Supplier<Collection<R>> values;
    private final Map<K, List<R>> indirect = new HashMap<>();
    private boolean built;

    private IndirectHashCollection(Function<R, ? extends Iterable<? extends K>> keyExtractor, Supplier<Collection<R>> values) {
        this.keyExtractor = keyExtractor;
        this.values = values;
    }

    public static <K, R> IndirectHashCollection<K, R> create(Function<R, ? extends Iterable<? extends K>> keyExtractor, Supplier<Collection<R>> values) {
        return new IndirectHashCollection<>(keyExtractor, values);
    }

    public synchronized void reload(Collection<R> recipes) {
        indirect.clear();
        for (R recipe : recipes) {
            for (K key : keyExtractor.apply(recipe)) {
                indirect.computeIfAbsent(key, k -> new ArrayList<>()).add(recipe);
            }
        }
        built = true;
    }

    public synchronized Collection<R> getAll(K key) {
        if (!built) {
            reload(values.get());
        }
        return indirect.getOrDefault(key, Collections.emptyList());
    }
}
