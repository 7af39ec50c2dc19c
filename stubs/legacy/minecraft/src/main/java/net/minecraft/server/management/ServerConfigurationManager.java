package net.minecraft.server.management;

import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.server.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the online players and moving them between dimensions. */
public class ServerConfigurationManager {
    public List<Object> field_72404_b = new ArrayList<>();
    protected final MinecraftServer mcServer;

    public ServerConfigurationManager(MinecraftServer server) { mcServer = server; }

    /**
     * Transfer only swaps world lists and places the player at unchanged coordinates, without the
     * game's respawn packet.
     */
    public void transferPlayerToDimension(EntityPlayerMP player, int dimension, Teleporter teleporter) {
        WorldServer target = mcServer.func_71218_a(dimension);
        if (target == null) throw new IllegalArgumentException("No world for dimension " + dimension);
        if (player.field_70170_p != null) {
            player.field_70170_p.loadedEntityList.remove(player);
            player.field_70170_p.field_73010_i.remove(player);
        }
        player.field_71093_bK = dimension;
        target.func_72838_d(player);
        teleporter.placeInPortal(player, player.field_70165_t, player.field_70163_u, player.field_70161_v, player.field_70177_z);
    }
}
