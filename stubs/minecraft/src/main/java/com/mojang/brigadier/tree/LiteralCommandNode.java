package com.mojang.brigadier.tree;

import com.mojang.brigadier.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.suggestion.*;
import java.util.*;
import java.util.function.*;

/** Stand-in for brigadier's literal word node. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }
    @Override public String getName() { return literal; }
    @Override public boolean parse(StringReader reader, Map<String, Object> arguments) {
        // A mismatch returns false with the cursor moved; brigadier rewinds and throws.
        return reader.readUnquotedString().equals(literal);
    }
}
