package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.*;
import cpw.mods.fml.common.gameevent.*;
import cpw.mods.fml.relauncher.*;
import net.minecraft.server.*;

/** Stand-in for FML 1.7.10: side, the FML event bus and the running server. */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus("FMLCommonHandler.bus");
    /**
     * Starts as SERVER until Loader.boot sets it, while FML asks its running side handler.
     */
    Side side = Side.SERVER;

    public static FMLCommonHandler instance() { return INSTANCE; }
    public EventBus bus() { return bus; }
    public Side getSide() { return side; }
    public MinecraftServer getMinecraftServerInstance() { return MinecraftServer.func_71276_C(); }
    public ModContainer findContainerFor(Object mod) { return Loader.instance().containerFor(mod); }
    public void fireKeyInput() { bus.post(new InputEvent.KeyInputEvent()); }
}
