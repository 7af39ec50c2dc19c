package com.mojang.brigadier;

import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.suggestion.*;
import com.mojang.brigadier.tree.*;
import java.util.*;
import java.util.concurrent.*;

/** Stand-in for brigadier's dispatcher: a node tree that parses space-separated input and runs it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();
    public RootCommandNode<S> getRoot() { return root; }
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns whatever node the root holds under the built node's name, whereas brigadier
        // returns the newly built node itself.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }
    /**
     * Parses and runs in one pass and never follows a node's redirect, whereas brigadier first
     * builds ParseResults and follows redirects.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at " + reader.getCursor());
                reader.skip();
            }
            CommandNode<S> next = step(node, reader, arguments, source, false);
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command at position " + reader.getCursor() + ": " + input);
            }
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
    private CommandNode<S> step(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source,
                                boolean inner) throws CommandSyntaxException {
        List<CommandNode<S>> order = new ArrayList<>();
        node.getChildren().stream().filter(c -> c instanceof LiteralCommandNode).forEach(order::add);
        node.getChildren().stream().filter(c -> !(c instanceof LiteralCommandNode)).forEach(order::add);
        int cursor = reader.getCursor();
        for (CommandNode<S> child : order) {
            if (!child.canUse(source)) continue;
            reader.setCursor(cursor);
            if (child.parse(reader, arguments) && (inner ? reader.canRead() && reader.peek() == ' '
                    : !reader.canRead() || reader.peek() == ' ')) return child;
        }
        reader.setCursor(cursor);
        return null;
    }
}
