package cpw.mods.fml.common.network.internal;

import cpw.mods.fml.common.*;
import cpw.mods.fml.common.network.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.*;
import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.world.*;

/** Stand-in for FML 1.7.10: opens a mod GUI: the container on the server side, the screen on the client side. */
public class FMLNetworkHandler {
    public static void openGui(EntityPlayer player, Object mod, int id, World world, int x, int y, int z) {
        ModContainer container = FMLCommonHandler.instance().findContainerFor(mod);
        if (container == null) return;
        // Only swaps the open container; FML also closes the old one and sends the client an
        // open-GUI packet.
        if (!world.field_72995_K && player instanceof EntityPlayerMP mp) {
            Container menu = NetworkRegistry.INSTANCE.getRemoteGuiContainer(container, mp, id, world, x, y, z);
            if (menu != null) player.field_71070_bA = menu;
        } else if (world.field_72995_K && Minecraft.func_71410_x() != null) {
            Object screen = NetworkRegistry.INSTANCE.getLocalGuiContainer(container, player, id, world, x, y, z);
            if (screen instanceof GuiScreen gui) Minecraft.func_71410_x().func_147108_a(gui);
        }
    }
}
