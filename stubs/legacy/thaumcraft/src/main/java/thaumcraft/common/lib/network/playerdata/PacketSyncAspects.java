package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.entity.player.*;
import net.minecraft.nbt.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.*;

/** Stand-in for Thaumcraft 4: a player's discovered aspects and pools, server to client. */
public class PacketSyncAspects implements IMessage {
    private String name;
    private NBTTagCompound aspects = new NBTTagCompound();

    public PacketSyncAspects() { }

    public PacketSyncAspects(EntityPlayer player) {
        name = player.func_70005_c_();
        Thaumcraft.proxy.playerKnowledge.getAspectsDiscovered(name).writeToNBT(aspects);
    }

    @Override public void toBytes(ByteBuf buf) { ByteBufUtils.writeUTF8String(buf, name); ByteBufUtils.writeTag(buf, aspects); }
    @Override public void fromBytes(ByteBuf buf) { name = ByteBufUtils.readUTF8String(buf); aspects = ByteBufUtils.readTag(buf); }

    public static class Handler implements IMessageHandler<PacketSyncAspects, IMessage> {
        @Override
        public IMessage onMessage(PacketSyncAspects m, MessageContext ctx) {
            AspectList list = new AspectList();
            list.readFromNBT(m.aspects);
            AspectList known = Thaumcraft.proxy.playerKnowledge.getAspectsDiscovered(m.name);
            known.aspects.clear();
            known.aspects.putAll(list.aspects);
            return null;
        }
    }
}
