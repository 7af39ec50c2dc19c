package thaumcraft.common.lib.network.misc;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import thaumcraft.common.items.wands.*;
import thaumcraft.common.lib.network.*;

/** Stand-in for Thaumcraft 4: asks the server to put the named focus on the held wand ("REMOVE" takes it off). */
public class PacketFocusChangeToServer implements IMessage {
    private int dim, playerid;
    private String focus;

    public PacketFocusChangeToServer() { }

    public PacketFocusChangeToServer(EntityPlayer player, String focus) {
        dim = player.field_71093_bK;
        playerid = player.func_145782_y();
        this.focus = focus;
    }

    @Override public void toBytes(ByteBuf buf) { buf.writeInt(dim); buf.writeInt(playerid); ByteBufUtils.writeUTF8String(buf, focus); }
    @Override public void fromBytes(ByteBuf buf) { dim = buf.readInt(); playerid = buf.readInt(); focus = ByteBufUtils.readUTF8String(buf); }

    public static class Handler implements IMessageHandler<PacketFocusChangeToServer, IMessage> {
        @Override
        public IMessage onMessage(PacketFocusChangeToServer message, MessageContext ctx) {
            EntityPlayer player = PacketHandler.actor(ctx, message.dim, message.playerid);
            ItemStack held = player == null ? null : player.getHeldItem();
            if (held != null && held.func_77973_b() instanceof ItemWandCasting wand) wand.changeFocus(held, player, message.focus);
            return null;
        }
    }
}
