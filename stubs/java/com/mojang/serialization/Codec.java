// Stand-in for DataFixerUpper Codec: converts a value to and from plain Java data (numbers, strings, maps).
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

/**
 * Uses plain objects and throws, where the library goes through DynamicOps and returns DataResult.
 */
public interface Codec<A> {
    Codec<Boolean> BOOL = of(v -> v, o -> (Boolean) o);
    Codec<Integer> INT = of(v -> v, o -> ((Number) o).intValue());
    Codec<Float> FLOAT = of(v -> v, o -> ((Number) o).floatValue());
    Codec<Double> DOUBLE = of(v -> v, o -> ((Number) o).doubleValue());
    Codec<String> STRING = of(v -> v, o -> (String) o);

    Object encode(A value);

    A decode(Object data);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encode(A value, Map<String, Object> map) {
                map.put(name, self.encode(value));
            }

            @Override
            public A decode(Map<String, Object> map) {
                if (!map.containsKey(name)) {
                    // The library reports a missing key as an error result, not an exception.
                    throw new IllegalArgumentException("No key " + name + " in " + map);
                }
                return self.decode(map.get(name));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(value -> self.encode(from.apply(value)), data -> to.apply(self.decode(data)));
    }
}
