package net.minecraft.client.entity;

import com.mojang.authlib.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the local player of a networked game. */
public class EntityClientPlayerMP extends EntityPlayerSP {
    public EntityClientPlayerMP(World world, GameProfile profile) { super(world, profile); }
}
