package net.minecraft.commands;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.*;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.exceptions.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.chat.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;

/** Stand-in for Minecraft 1.20.1's command set: the dispatcher plus the few vanilla commands the stand-in serves. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    public Commands() {
        // Only stop, execute in ... run and setblock are registered here; vanilla registers its
        // full command set.
        dispatcher.register(m_82127_("stop").requires(s -> s.m_6761_(4)).executes(c -> {
            c.getSource().m_243053_(Component.m_237113_("Stopping the server"));
            c.getSource().m_81377_().m_7570_(false);
            return 1;
        }));
        // Only the in branch of execute exists, and the dimension is read as a plain word rather
        // than through vanilla's dimension argument.
        dispatcher.register(m_82127_("execute").requires(s -> s.m_6761_(2)).then(m_82127_("in")
                .then(m_82129_("dimension", StringArgumentType.word()).then(m_82127_("run")
                        .then(m_82129_("command", StringArgumentType.greedyString()).executes(c -> {
                            ResourceLocation id = ResourceLocation.m_135820_(StringArgumentType.getString(c, "dimension"));
                            ServerLevel level = id == null ? null : c.getSource().m_81377_()
                                    .m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
                            if (level == null) throw new CommandSyntaxException("Unknown dimension " + id);
                            return dispatcher.execute(StringArgumentType.getString(c, "command"), c.getSource().m_81327_(level));
                        }))))));
        dispatcher.register(m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(m_82129_("arguments", StringArgumentType.greedyString()).executes(c -> {
                    // Coordinates must be plain integers without ~ or ^, and the block a bare id
                    // without states or NBT, unlike vanilla.
                    String[] parts = StringArgumentType.getString(c, "arguments").trim().split(" +");
                    if (parts.length != 4) throw new CommandSyntaxException("Expected <x> <y> <z> <block>");
                    ResourceLocation id = ResourceLocation.m_135820_(parts[3]);
                    if (id == null || !BuiltInRegistries.f_256975_.m_7804_(id)) throw new CommandSyntaxException("Unknown block " + parts[3]);
                    BlockPos pos;
                    try {
                        pos = new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                    } catch (NumberFormatException bad) { throw new CommandSyntaxException("Invalid position " + bad.getMessage()); }
                    if (!c.getSource().m_81372_().m_7731_(pos, BuiltInRegistries.f_256975_.m_7745_(id).m_49966_(), 3)) {
                        throw new CommandSyntaxException("Could not set the block");
                    }
                    c.getSource().m_243053_(Component.m_237113_("Changed the block at " + pos.m_123344_()));
                    return 1;
                })));
    }
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
    /**
     * Errors are sent as plain red text; vanilla adds the parse context and a translated failure
     * message.
     */
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException failure) {
            source.m_81352_(Component.m_237113_(failure.getMessage()));
        } catch (RuntimeException failure) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + failure));
        }
        return 0;
    }
}
