package net.minecraft.network;

/** Stand-in for Minecraft 1.7.10: a connection's packet handler. */
public interface INetHandler {
}
