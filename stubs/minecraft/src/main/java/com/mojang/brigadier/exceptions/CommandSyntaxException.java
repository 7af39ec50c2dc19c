package com.mojang.brigadier.exceptions;

/** Stand-in for brigadier's parse/run failure. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
