package cpw.mods.fml.common.network;

import net.minecraft.entity.player.*;
import net.minecraft.world.*;

/** Stand-in for FML 1.7.10: makes a mod's container (server) or screen (client) for a GUI id. */
public interface IGuiHandler {
    Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z);
    Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z);
}
