package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.entity.player.*;
import thaumcraft.common.*;
import thaumcraft.common.lib.research.*;

/** Stand-in for Thaumcraft 4: from the book, 0 = complete an unlockable research, 1 = get a note for it. */
public class PacketPlayerCompleteToServer implements IMessage {
    private String key, username;
    private int dim;
    private byte type;

    public PacketPlayerCompleteToServer() { }

    public PacketPlayerCompleteToServer(String key, String username, int dim, byte type) {
        this.key = key; this.username = username; this.dim = dim; this.type = type;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeUTF8String(buf, key); ByteBufUtils.writeUTF8String(buf, username); buf.writeInt(dim); buf.writeByte(type);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        key = ByteBufUtils.readUTF8String(buf); username = ByteBufUtils.readUTF8String(buf); dim = buf.readInt(); type = buf.readByte();
    }

    public static class Handler implements IMessageHandler<PacketPlayerCompleteToServer, IMessage> {
        @Override
        public IMessage onMessage(PacketPlayerCompleteToServer m, MessageContext ctx) {
            EntityPlayer player = ctx.getServerHandler().field_147369_b;
            if (player == null || !player.func_70005_c_().equals(m.username) || player.field_71093_bK != m.dim) return null;
            if (ResearchManager.isResearchComplete(m.username, m.key) || !ResearchManager.doesPlayerHaveRequisites(m.username, m.key)) return null;
            if (m.type == 0) {
                // Unlocks without taking anything from the player's aspect pools in this stub,
                // unlike Thaumcraft 4, which charges a secondary research's aspect cost and
                // refuses if the pools fall short.
                Thaumcraft.proxy.getResearchManager().completeResearch(player, m.key);
                if (player instanceof EntityPlayerMP mp) thaumcraft.common.lib.network.PacketHandler.INSTANCE.sendTo(new PacketResearchComplete(m.key), mp);
            }
            else player.field_71071_by.addItemStackToInventory(ResearchManager.createNote(m.key, 0));
            return null;
        }
    }
}
