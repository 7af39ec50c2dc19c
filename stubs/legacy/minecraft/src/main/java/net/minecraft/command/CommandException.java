package net.minecraft.command;

/** Stand-in for Minecraft 1.7.10: a command failure with a translation key and its arguments. */
public class CommandException extends RuntimeException {
    private final Object[] errorObjects;

    public CommandException(String key, Object... args) { super(key); errorObjects = args; }

    public Object[] func_74844_a() { return errorObjects; }
}
