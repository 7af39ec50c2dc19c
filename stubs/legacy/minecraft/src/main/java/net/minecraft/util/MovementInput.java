package net.minecraft.util;

/** Stand-in for Minecraft 1.7.10: a client player's movement keys. */
public class MovementInput {
    public float moveStrafe, moveForward;
    public boolean jump, field_78899_d;
}
