// Stand-in for brigadier's built-in exceptions: the standard parse and dispatch errors.
package com.mojang.brigadier.exceptions;

public final class BuiltInExceptions {
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> "Integer must not be less than " + min + ", found " + found);
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = new Dynamic2CommandExceptionType(
            (found, max) -> "Integer must not be more than " + max + ", found " + found);
    public static final Dynamic2CommandExceptionType FLOAT_TOO_LOW = new Dynamic2CommandExceptionType(
            (found, min) -> "Float must not be less than " + min + ", found " + found);
    public static final Dynamic2CommandExceptionType FLOAT_TOO_HIGH = new Dynamic2CommandExceptionType(
            (found, max) -> "Float must not be more than " + max + ", found " + found);
    public static final DynamicCommandExceptionType LITERAL_INCORRECT = new DynamicCommandExceptionType(
            expected -> "Expected literal " + expected);
    public static final SimpleCommandExceptionType READER_EXPECTED_START_OF_QUOTE = new SimpleCommandExceptionType(
            "Expected quote to start a string");
    public static final SimpleCommandExceptionType READER_EXPECTED_END_OF_QUOTE = new SimpleCommandExceptionType(
            "Unclosed quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_ESCAPE = new DynamicCommandExceptionType(
            character -> "Invalid escape sequence '" + character + "' in quoted string");
    public static final DynamicCommandExceptionType READER_INVALID_BOOL = new DynamicCommandExceptionType(
            value -> "Invalid boolean, expected 'true' or 'false' but found '" + value + "'");
    public static final DynamicCommandExceptionType READER_INVALID_INT = new DynamicCommandExceptionType(
            value -> "Invalid integer '" + value + "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_INT = new SimpleCommandExceptionType("Expected integer");
    public static final DynamicCommandExceptionType READER_INVALID_FLOAT = new DynamicCommandExceptionType(
            value -> "Invalid float '" + value + "'");
    public static final SimpleCommandExceptionType READER_EXPECTED_FLOAT = new SimpleCommandExceptionType("Expected float");
    public static final SimpleCommandExceptionType READER_EXPECTED_BOOL = new SimpleCommandExceptionType("Expected bool");
    /**
     * Brigadier's own text for this error is "Unknown command"; this wording is the one from
     * Minecraft's English language file, so messages match the game rather than the bare library.
     */
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            "Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            "Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR = new SimpleCommandExceptionType(
            "Expected whitespace to end one argument, but found trailing data");

    private BuiltInExceptions() {
    }
}
