package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.relauncher.*;
import java.util.*;
import net.minecraft.entity.player.*;

/** Stand-in for FML 1.7.10: a channel of numbered message types. */
public class SimpleNetworkWrapper {
    public final String channelName;
    public final List<Object[]> outbox = new ArrayList<>();
    public final Map<Class<?>, Integer> discriminators = new HashMap<>();
    public final Map<String, Class<?>> handlers = new HashMap<>();

    public SimpleNetworkWrapper(String name) { channelName = name; }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int id, Side side) {
        discriminators.put(message, id);
        handlers.put(side + ":" + id, handler);
    }

    /**
     * Only queues scope, message and target; nothing is encoded or sent, where FML writes the
     * message to its channel.
     */
    private void send(String scope, IMessage message, Object target) {
        synchronized (outbox) { outbox.add(new Object[] { scope, message, target }); }
    }

    public void sendToServer(IMessage message) { send("SERVER", message, null); }
    public void sendTo(IMessage message, EntityPlayerMP player) { send("PLAYER", message, player); }
    public void sendToAll(IMessage message) { send("ALL", message, null); }
    public void sendToDimension(IMessage message, int dimension) { send("DIMENSION", message, dimension); }
    public void sendToAllAround(IMessage message, NetworkRegistry.TargetPoint point) { send("AROUND", message, point); }
}
