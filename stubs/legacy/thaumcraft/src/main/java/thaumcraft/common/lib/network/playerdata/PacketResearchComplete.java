package thaumcraft.common.lib.network.playerdata;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import io.netty.buffer.*;
import net.minecraft.client.*;
import thaumcraft.api.research.*;
import thaumcraft.client.gui.*;
import thaumcraft.client.lib.*;
import thaumcraft.common.lib.research.*;

/** Stand-in for Thaumcraft 4: tells the client a research was completed. */
public class PacketResearchComplete implements IMessage {
    private String key;

    public PacketResearchComplete() { }
    public PacketResearchComplete(String key) { this.key = key; }

    public String getKey() { return key; }
    @Override public void toBytes(ByteBuf buf) { ByteBufUtils.writeUTF8String(buf, key); }
    @Override public void fromBytes(ByteBuf buf) { key = ByteBufUtils.readUTF8String(buf); }

    public static class Handler implements IMessageHandler<PacketResearchComplete, IMessage> {
        @Override
        public IMessage onMessage(PacketResearchComplete m, MessageContext ctx) {
            Minecraft mc = Minecraft.func_71410_x();
            if (mc == null || mc.field_71439_g == null) return null;
            String name = mc.field_71439_g.func_70005_c_();
            if (!ResearchManager.getResearchForPlayer(name).contains(m.key)) ResearchManager.getResearchForPlayer(name).add(m.key);
            GuiResearchBrowser.completedResearch.put(name, ResearchManager.getResearchForPlayer(name));
            if (ClientTickEventsFML.researchPopup == null) ClientTickEventsFML.researchPopup = new GuiResearchPopup(mc);
            if (ResearchCategories.getResearch(m.key) != null) ClientTickEventsFML.researchPopup.queueResearchInformation(ResearchCategories.getResearch(m.key));
            return null;
        }
    }
}
