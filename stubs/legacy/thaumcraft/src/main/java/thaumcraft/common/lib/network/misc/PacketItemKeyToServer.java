package thaumcraft.common.lib.network.misc;

import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import thaumcraft.common.items.wands.*;
import thaumcraft.common.lib.network.*;

/** Stand-in for Thaumcraft 4: a held-item key press (1 = misc wand toggle). */
public class PacketItemKeyToServer implements IMessage {
    private int dim, playerid;
    private byte key;

    public PacketItemKeyToServer() { }

    public PacketItemKeyToServer(EntityPlayer player, int key) {
        dim = player.field_71093_bK;
        playerid = player.func_145782_y();
        this.key = (byte) key;
    }

    @Override public void toBytes(ByteBuf buf) { buf.writeInt(dim); buf.writeInt(playerid); buf.writeByte(key); }
    @Override public void fromBytes(ByteBuf buf) { dim = buf.readInt(); playerid = buf.readInt(); key = buf.readByte(); }

    public static class Handler implements IMessageHandler<PacketItemKeyToServer, IMessage> {
        @Override
        public IMessage onMessage(PacketItemKeyToServer message, MessageContext ctx) {
            EntityPlayer player = PacketHandler.actor(ctx, message.dim, message.playerid);
            ItemStack held = player == null ? null : player.getHeldItem();
            if (message.key == 1 && held != null && held.func_77973_b() instanceof ItemWandCasting wand) wand.toggleMisc(held);
            return null;
        }
    }
}
