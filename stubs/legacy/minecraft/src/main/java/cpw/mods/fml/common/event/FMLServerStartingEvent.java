package cpw.mods.fml.common.event;

import net.minecraft.command.*;
import net.minecraft.server.*;

/** Stand-in for FML 1.7.10: server start, where mods add their commands. */
public class FMLServerStartingEvent extends FMLEvent {
    private final MinecraftServer server;

    public FMLServerStartingEvent(Object... data) { server = (MinecraftServer) data[0]; }

    public MinecraftServer func_71276_C() { return server; }
    public void registerServerCommand(ICommand command) { server.getCommandManager().registerCommand(command); }
}
