package cpw.mods.fml.common.network;

import cpw.mods.fml.common.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.world.*;

/** Stand-in for FML 1.7.10: channels and GUI handlers by mod. */
public class NetworkRegistry {
    public static final NetworkRegistry INSTANCE = new NetworkRegistry();
    private final Map<Object, IGuiHandler> guiHandlers = new HashMap<>();
    private final Map<String, SimpleNetworkWrapper> channels = new HashMap<>();
    private int windowId;

    public static class TargetPoint {
        public final int dimension;
        public final double x, y, z, range;

        public TargetPoint(int dimension, double x, double y, double z, double range) {
            this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.range = range;
        }
    }

    public SimpleNetworkWrapper newSimpleChannel(String name) {
        SimpleNetworkWrapper channel = new SimpleNetworkWrapper(name);
        // A repeated name replaces the old channel; FML throws instead.
        channels.put(name, channel);
        return channel;
    }

    public void registerGuiHandler(Object mod, IGuiHandler handler) { guiHandlers.put(mod, handler); }

    public Container getRemoteGuiContainer(ModContainer mod, EntityPlayerMP player, int id, World world, int x, int y, int z) {
        IGuiHandler handler = guiHandlers.get(mod.getMod());
        Container menu = handler == null ? null : (Container) handler.getServerGuiElement(id, player, world, x, y, z);
        // One window-id counter for all players, cycling 1 to 100 (100 gives 1); Minecraft counts
        // per player.
        if (menu != null) menu.windowId = windowId = windowId % 100 + 1;
        return menu;
    }

    public Object getLocalGuiContainer(ModContainer mod, EntityPlayer player, int id, World world, int x, int y, int z) {
        IGuiHandler handler = guiHandlers.get(mod.getMod());
        return handler == null ? null : handler.getClientGuiElement(id, player, world, x, y, z);
    }
}
