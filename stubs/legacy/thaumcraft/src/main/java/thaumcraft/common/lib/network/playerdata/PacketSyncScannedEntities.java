package thaumcraft.common.lib.network.playerdata;

import java.util.*;
import net.minecraft.entity.player.*;
import thaumcraft.common.*;

/** Stand-in for Thaumcraft 4: a player's scanned entities, server to client. */
public class PacketSyncScannedEntities extends PacketSyncList {
    public PacketSyncScannedEntities() { }
    public PacketSyncScannedEntities(EntityPlayer player) { super(player); }

    @Override protected Map<String, ArrayList<String>> map() { return Thaumcraft.proxy.getScannedEntities(); }
}
