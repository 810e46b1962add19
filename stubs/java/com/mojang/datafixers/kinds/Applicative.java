// Stand-in for DataFixerUpper Applicative: combines several kinded values into one.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F> {
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> build);
}
