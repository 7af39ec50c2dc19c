package net.minecraft.command;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: the command table by name and alias. */
public class CommandHandler {
    private final Map<String, ICommand> commandMap = new HashMap<>();

    public Map<String, ICommand> func_71555_a() { return commandMap; }

    public ICommand registerCommand(ICommand command) {
        commandMap.put(command.getCommandName(), command);
        // Unlike Minecraft, an alias never displaces an earlier entry.
        if (command.getCommandAliases() != null)
            for (String alias : command.getCommandAliases()) commandMap.putIfAbsent(alias, command);
        return command;
    }

}
