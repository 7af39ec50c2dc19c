package net.minecraft.command;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: command defaults (op level 4, no aliases, prefix completion). */
public abstract class CommandBase implements ICommand {
    public int getRequiredPermissionLevel() { return 4; }
    @Override public List<String> getCommandAliases() { return null; }
    @Override public boolean func_71519_b(ICommandSender sender) { return sender.func_70003_b(getRequiredPermissionLevel(), getCommandName()); }
    @Override public List<?> func_71516_a(ICommandSender sender, String[] args) { return null; }

    public static List<String> getListOfStringsMatchingLastWord(String[] args, String... options) {
        // Empty args match every option here; Minecraft reads the last element and throws.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> out = new ArrayList<>();
        for (String option : options) if (option.toLowerCase().startsWith(last)) out.add(option);
        return out;
    }
}
