package thaumcraft.common.tiles;

import cpw.mods.fml.common.*;
import java.util.*;
import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.server.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import thaumcraft.common.*;
import thaumcraft.common.config.*;
import thaumcraft.common.lib.world.dim.*;

/** Stand-in for Thaumcraft 4: the eldritch portal: takes a player between the overworld and the Outer Lands. */
public class TileEldritchPortal extends TileThaumcraft {
    @Override public boolean canUpdate() { return true; }

    @Override
    public void func_145845_h() {
        if (!server()) return;
        AxisAlignedBB box = AxisAlignedBB.func_72330_a(field_145851_c, field_145848_d, field_145849_e, field_145851_c + 1, field_145848_d + 1, field_145849_e + 1);
        for (Object player : (List<?>) worldObj.func_72872_a(EntityPlayerMP.class, box)) collide((Entity) player);
    }

    @Override
    public void collide(Entity entity) {
        if (server() && entity instanceof EntityPlayerMP player && player.field_71088_bW <= 0) transfer(player);
    }

    private void transfer(EntityPlayerMP player) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        int target = player.field_71093_bK == Config.dimensionOuterId ? 0 : Config.dimensionOuterId;
        WorldServer world = server.func_71218_a(target);
        if (world == null) return;
        player.field_71088_bW = 100;
        server.func_71203_ab().transferPlayerToDimension(player, target, new TeleporterThaumcraft(world));
        if (target != Config.dimensionOuterId) return;
        Thaumcraft.proxy.getResearchManager().completeResearch(player, "ENTEROUTER");
        thaumcraft.common.lib.network.PacketHandler.INSTANCE.sendTo(new thaumcraft.common.lib.network.playerdata.PacketResearchComplete("ENTEROUTER"), player);
    }
}
