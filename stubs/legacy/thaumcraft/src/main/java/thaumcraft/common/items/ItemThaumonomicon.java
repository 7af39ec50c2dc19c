package thaumcraft.common.items;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.world.*;
import thaumcraft.common.*;
import thaumcraft.common.lib.network.*;
import thaumcraft.common.lib.network.playerdata.*;

/** Stand-in for Thaumcraft 4: the book: the server sends the player's research, the client opens the browser. */
public class ItemThaumonomicon extends Item {
    public ItemThaumonomicon() { setMaxStackSize(1); }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (world.field_72995_K) player.openGui(Thaumcraft.instance, CommonProxy.GUI_THAUMONOMICON, world, 0, 0, 0);
        else if (player instanceof EntityPlayerMP mp) PacketHandler.INSTANCE.sendTo(new PacketSyncResearch(player), mp);
        return stack;
    }
}
