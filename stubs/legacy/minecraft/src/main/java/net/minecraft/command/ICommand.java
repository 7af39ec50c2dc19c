package net.minecraft.command;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: a server command. */
public interface ICommand {
    String getCommandName();
    String getCommandUsage(ICommandSender sender);
    List<String> getCommandAliases();
    boolean func_71519_b(ICommandSender sender);
    void func_71515_b(ICommandSender sender, String[] args);
    List<?> func_71516_a(ICommandSender sender, String[] args);
}
