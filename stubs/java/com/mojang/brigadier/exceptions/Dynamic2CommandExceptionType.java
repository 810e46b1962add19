// Stand-in for brigadier Dynamic2CommandExceptionType: an error whose message names two values.
package com.mojang.brigadier.exceptions;

import java.util.function.BiFunction;

import com.mojang.brigadier.StringReader;

/**
 * Unlike brigadier, gives no create(a, b) without a reader.
 */
public class Dynamic2CommandExceptionType {
    private final BiFunction<Object, Object, String> function;

    public Dynamic2CommandExceptionType(BiFunction<Object, Object, String> function) {
        this.function = function;
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
