package thaumcraft.common.lib.network.playerdata;

import java.util.*;
import net.minecraft.entity.player.*;
import thaumcraft.client.gui.*;
import thaumcraft.common.*;

/** Stand-in for Thaumcraft 4: a player's completed research, server to client. */
public class PacketSyncResearch extends PacketSyncList {
    public PacketSyncResearch() { }
    public PacketSyncResearch(EntityPlayer player) { super(player); }

    @Override protected Map<String, ArrayList<String>> map() { return Thaumcraft.proxy.getCompletedResearch(); }
    @Override protected void received(String name, ArrayList<String> keys) { GuiResearchBrowser.completedResearch.put(name, new ArrayList<>(keys)); }

}
