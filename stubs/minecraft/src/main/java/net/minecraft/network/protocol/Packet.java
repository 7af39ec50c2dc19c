package net.minecraft.network.protocol;

/** Stand-in for Minecraft 1.20.1's packet: applied to the receiving side's listener. */
public interface Packet<T> { void m_5797_(T handler); }
