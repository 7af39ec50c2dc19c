package net.minecraft.commands;

import net.minecraft.*;
import net.minecraft.network.chat.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.phys.*;

/** Stand-in for Minecraft 1.20.1's command source: who runs a command, where, with which permission. */
public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;
    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permission, String textName,
                              MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permission = permission;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }
    public boolean m_6761_(int level) { return permission >= level; }
    /**
     * Only silent suppresses the message; vanilla also checks whether the source accepts failures.
     */
    public void m_81352_(Component message) {
        if (!silent) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
    public void m_243053_(Component message) { if (!silent) source.m_213846_(message); }
    public MinecraftServer m_81377_() { return server; }
    public ServerLevel m_81372_() { return level; }
    public Entity m_81373_() { return entity; }
    public Vec3 m_81371_() { return position; }
    public String m_81368_() { return textName; }
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, position, level, permission, textName, server, entity, true);
    }
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(source, position, this.level, Math.max(permission, level), textName, server, entity, silent);
    }
    /**
     * The position is kept as is; vanilla also scales x and z by the coordinate scale between the
     * two dimensions.
     */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(source, position, level, permission, textName, server, entity, silent);
    }
}
