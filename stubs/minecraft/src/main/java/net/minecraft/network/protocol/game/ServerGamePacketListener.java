package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft 1.20.1's server-side packet handler. */
public interface ServerGamePacketListener {
    void m_7185_(ServerboundMovePlayerPacket packet);
    void m_5964_(ServerboundPlayerCommandPacket packet);
}
