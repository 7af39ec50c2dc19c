package net.minecraft.server.management;

import net.minecraft.entity.player.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a server player's block interaction state. */
public class ItemInWorldManager {
    public World theWorld;
    public EntityPlayerMP field_73090_b;

    public ItemInWorldManager(World world) { theWorld = world; }
}
