package thaumcraft.common.lib.network;

import cpw.mods.fml.common.network.*;
import cpw.mods.fml.common.network.simpleimpl.*;
import cpw.mods.fml.relauncher.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import thaumcraft.common.lib.network.misc.*;
import thaumcraft.common.lib.network.playerdata.*;

/** Stand-in for Thaumcraft 4: the "Thaumcraft" channel and its messages. */
public class PacketHandler {
    public static final SimpleNetworkWrapper INSTANCE = NetworkRegistry.INSTANCE.newSimpleChannel("Thaumcraft");

    public static void init() {
        INSTANCE.registerMessage(PacketScannedToServer.Handler.class, PacketScannedToServer.class, 0, Side.SERVER);
        INSTANCE.registerMessage(PacketFocusChangeToServer.Handler.class, PacketFocusChangeToServer.class, 1, Side.SERVER);
        INSTANCE.registerMessage(PacketItemKeyToServer.Handler.class, PacketItemKeyToServer.class, 2, Side.SERVER);
        INSTANCE.registerMessage(PacketAspectCombinationToServer.Handler.class, PacketAspectCombinationToServer.class, 3, Side.SERVER);
        INSTANCE.registerMessage(PacketAspectPlaceToServer.Handler.class, PacketAspectPlaceToServer.class, 4, Side.SERVER);
        INSTANCE.registerMessage(PacketPlayerCompleteToServer.Handler.class, PacketPlayerCompleteToServer.class, 5, Side.SERVER);
        INSTANCE.registerMessage(PacketResearchComplete.Handler.class, PacketResearchComplete.class, 6, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncAspects.Handler.class, PacketSyncAspects.class, 8, Side.CLIENT);
        list(PacketSyncResearch.class, 7);
        list(PacketSyncScannedItems.class, 9);
        list(PacketSyncScannedEntities.class, 10);
        list(PacketSyncScannedPhenomena.class, 11);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void list(Class<? extends PacketSyncList> type, int id) {
        INSTANCE.registerMessage((Class) PacketSyncList.Handler.class, (Class) type, id, Side.CLIENT);
    }

    public static EntityPlayer actor(MessageContext ctx, int dim, int playerid) {
        EntityPlayer sender = ctx.getServerHandler().field_147369_b;
        if (sender == null || sender.field_71093_bK != dim) return null;
        if (sender.func_145782_y() == playerid) return sender;
        Entity entity = sender.field_70170_p.func_73045_a(playerid);
        return entity instanceof EntityPlayer player ? player : null;
    }
}
