package thaumcraft.common.lib.network.playerdata;

import java.util.*;
import net.minecraft.entity.player.*;
import thaumcraft.common.*;

/** Stand-in for Thaumcraft 4: a player's scanned objects, server to client. */
public class PacketSyncScannedItems extends PacketSyncList {
    public PacketSyncScannedItems() { }
    public PacketSyncScannedItems(EntityPlayer player) { super(player); }

    @Override protected Map<String, ArrayList<String>> map() { return Thaumcraft.proxy.getScannedObjects(); }
}
