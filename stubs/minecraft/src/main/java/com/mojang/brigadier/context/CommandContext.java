package com.mojang.brigadier.context;

import java.util.*;

/** Stand-in for brigadier's context: the source, the input and the parsed arguments. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }
    public S getSource() { return source; }
    public String getInput() { return input; }
    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "'");
        // Here int.class always fails and a mismatch throws ClassCastException; brigadier maps
        // primitives to wrappers and throws IllegalArgumentException.
        return type.cast(value);
    }
}
