package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.entity.player.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: place an aspect on hex (q, r) of the note in a research table. */
public class PacketAspectPlaceToServer implements IMessage {
    private int dim, playerid, x, y, z;
    private byte q, r;
    private Aspect aspect;

    public PacketAspectPlaceToServer() { }

    public PacketAspectPlaceToServer(EntityPlayer player, byte q, byte r, int x, int y, int z, Aspect aspect) {
        dim = player.field_71093_bK; playerid = player.func_145782_y(); this.q = q; this.r = r; this.x = x; this.y = y; this.z = z; this.aspect = aspect;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(dim); buf.writeInt(playerid); buf.writeInt(x); buf.writeInt(y); buf.writeInt(z);
        buf.writeByte(q); buf.writeByte(r); ByteBufUtils.writeUTF8String(buf, aspect == null ? "" : aspect.getTag());
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        dim = buf.readInt(); playerid = buf.readInt(); x = buf.readInt(); y = buf.readInt(); z = buf.readInt();
        q = buf.readByte(); r = buf.readByte(); aspect = Aspect.getAspect(ByteBufUtils.readUTF8String(buf));
    }

    public static class Handler implements IMessageHandler<PacketAspectPlaceToServer, IMessage> {
        @Override
        public IMessage onMessage(PacketAspectPlaceToServer m, MessageContext ctx) {
            EntityPlayer player = PacketHandler.actor(ctx, m.dim, m.playerid);
            if (player != null && player.field_70170_p.func_147438_o(m.x, m.y, m.z) instanceof TileResearchTable table) table.placeAspect(m.q, m.r, m.aspect, player);
            return null;
        }
    }
}
