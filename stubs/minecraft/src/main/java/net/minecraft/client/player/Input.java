package net.minecraft.client.player;

/** Stand-in for Minecraft 1.20.1's movement input of the local player. */
public class Input { public boolean f_108573_; }
