package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.relauncher.*;
import net.minecraft.network.*;

/** Stand-in for FML 1.7.10: the side a message arrived on and the connection it came through. */
public class MessageContext {
    public final INetHandler netHandler;
    public final Side side;

    public MessageContext(INetHandler netHandler, Side side) { this.netHandler = netHandler; this.side = side; }

    public NetHandlerPlayServer getServerHandler() { return (NetHandlerPlayServer) netHandler; }
}
