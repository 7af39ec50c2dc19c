package thaumcraft.common.lib.network.playerdata;

import java.util.*;
import net.minecraft.entity.player.*;
import thaumcraft.common.*;

/** Stand-in for Thaumcraft 4: a player's scanned phenomena, server to client. */
public class PacketSyncScannedPhenomena extends PacketSyncList {
    public PacketSyncScannedPhenomena() { }
    public PacketSyncScannedPhenomena(EntityPlayer player) { super(player); }

    @Override protected Map<String, ArrayList<String>> map() { return Thaumcraft.proxy.getScannedPhenomena(); }
}
