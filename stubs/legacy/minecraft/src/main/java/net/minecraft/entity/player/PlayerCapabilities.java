package net.minecraft.entity.player;

/** Stand-in for Minecraft 1.7.10: a player's game-mode abilities. */
public class PlayerCapabilities {
    public boolean disableDamage, isFlying, allowFlying, field_75098_d, allowEdit = true;
}
