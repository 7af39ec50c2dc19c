package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import java.util.*;
import net.minecraft.entity.player.*;

/** Stand-in for Thaumcraft 4: a player's list of keys (research or scans), server to client. */
public abstract class PacketSyncList implements IMessage {
    private String name;
    private final ArrayList<String> keys = new ArrayList<>();

    protected PacketSyncList() { }

    protected PacketSyncList(EntityPlayer player) {
        name = player.func_70005_c_();
        ArrayList<String> source = map().get(name);
        if (source != null) keys.addAll(source);
    }

    protected abstract Map<String, ArrayList<String>> map();

    protected void received(String name, ArrayList<String> keys) { }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, name);
        buf.writeInt(keys.size());
        keys.forEach(k -> ByteBufUtils.writeUTF8String(buf, k));
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        name = ByteBufUtils.readUTF8String(buf);
        for (int n = buf.readInt(); n > 0; n--) keys.add(ByteBufUtils.readUTF8String(buf));
    }

    public static class Handler implements IMessageHandler<PacketSyncList, IMessage> {
        @Override
        public IMessage onMessage(PacketSyncList m, MessageContext ctx) {
            m.map().put(m.name, new ArrayList<>(m.keys));
            m.received(m.name, m.keys);
            return null;
        }
    }
}
