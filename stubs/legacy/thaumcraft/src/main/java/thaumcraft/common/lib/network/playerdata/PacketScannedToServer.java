package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.entity.player.*;
import thaumcraft.api.research.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.lib.research.*;

/** Stand-in for Thaumcraft 4: the client finished a thaumometer scan. */
public class PacketScannedToServer implements IMessage {
    private int playerid, dim, id, md, entityid;
    private byte type;
    private String phenomena, prefix;

    public PacketScannedToServer() { }

    public PacketScannedToServer(ScanResult scan, EntityPlayer player, String prefix) {
        playerid = player.func_145782_y(); dim = player.field_71093_bK; type = scan.type; id = scan.id; md = scan.meta;
        entityid = scan.entity == null ? 0 : scan.entity.func_145782_y();
        phenomena = scan.phenomena == null ? "" : scan.phenomena;
        this.prefix = prefix;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(playerid); buf.writeInt(dim); buf.writeByte(type); buf.writeInt(id); buf.writeInt(md); buf.writeInt(entityid);
        ByteBufUtils.writeUTF8String(buf, phenomena); ByteBufUtils.writeUTF8String(buf, prefix);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        playerid = buf.readInt(); dim = buf.readInt(); type = buf.readByte(); id = buf.readInt(); md = buf.readInt(); entityid = buf.readInt();
        phenomena = ByteBufUtils.readUTF8String(buf); prefix = ByteBufUtils.readUTF8String(buf);
    }

    public static class Handler implements IMessageHandler<PacketScannedToServer, IMessage> {
        @Override
        public IMessage onMessage(PacketScannedToServer m, MessageContext ctx) {
            EntityPlayer player = PacketHandler.actor(ctx, m.dim, m.playerid);
            if (player == null) return null;
            ScanResult scan = new ScanResult(m.type, m.id, m.md, m.type == 2 ? player.field_70170_p.func_73045_a(m.entityid) : null, m.phenomena);
            if (ScanManager.completeScan(player, scan, m.prefix) && player instanceof EntityPlayerMP mp) {
                ResearchManager.syncAspects(player);
                PacketHandler.INSTANCE.sendTo(new PacketSyncScannedItems(player), mp);
            }
            return null;
        }
    }
}
