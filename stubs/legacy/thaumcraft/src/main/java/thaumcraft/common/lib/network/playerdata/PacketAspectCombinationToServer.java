package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.entity.player.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: combine two aspects at a research table (ab = take from the table's bonus). */
public class PacketAspectCombinationToServer implements IMessage {
    private int dim, playerid, x, y, z;
    private Aspect aspect1, aspect2;
    private boolean ab1, ab2;

    public PacketAspectCombinationToServer() { }

    public PacketAspectCombinationToServer(EntityPlayer player, int x, int y, int z, Aspect a1, Aspect a2, boolean ab1, boolean ab2) {
        dim = player.field_71093_bK; playerid = player.func_145782_y(); this.x = x; this.y = y; this.z = z;
        aspect1 = a1; aspect2 = a2; this.ab1 = ab1; this.ab2 = ab2;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(dim); buf.writeInt(playerid); buf.writeInt(x); buf.writeInt(y); buf.writeInt(z);
        ByteBufUtils.writeUTF8String(buf, aspect1.getTag()); ByteBufUtils.writeUTF8String(buf, aspect2.getTag());
        buf.writeBoolean(ab1); buf.writeBoolean(ab2);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        dim = buf.readInt(); playerid = buf.readInt(); x = buf.readInt(); y = buf.readInt(); z = buf.readInt();
        aspect1 = Aspect.getAspect(ByteBufUtils.readUTF8String(buf)); aspect2 = Aspect.getAspect(ByteBufUtils.readUTF8String(buf));
        ab1 = buf.readBoolean(); ab2 = buf.readBoolean();
    }

    public static class Handler implements IMessageHandler<PacketAspectCombinationToServer, IMessage> {
        @Override
        public IMessage onMessage(PacketAspectCombinationToServer m, MessageContext ctx) {
            EntityPlayer player = PacketHandler.actor(ctx, m.dim, m.playerid);
            if (player != null && m.aspect1 != null && m.aspect2 != null && player.field_70170_p.func_147438_o(m.x, m.y, m.z) instanceof TileResearchTable table)
                table.combine(player, m.aspect1, m.aspect2, m.ab1, m.ab2);
            return null;
        }
    }
}
