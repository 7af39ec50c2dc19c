package net.minecraft.client.entity;

import com.mojang.authlib.*;
import net.minecraft.entity.player.*;
import net.minecraft.util.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: the local player with its movement input and render angles. */
public class EntityPlayerSP extends EntityPlayer {
    public MovementInput field_71158_b = new MovementInput();
    public float field_71155_g, field_71164_i, field_71154_f, field_71163_h;

    public EntityPlayerSP(World world, GameProfile profile) { super(world, profile); }
}
