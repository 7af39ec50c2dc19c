package net.minecraft.command;

/** Stand-in for Minecraft 1.7.10: a command given the wrong arguments. */
public class WrongUsageException extends CommandException {
    public WrongUsageException(String key, Object... args) { super(key, args); }
}
