package net.minecraft.network.protocol.game;

/** Stand-in for Minecraft 1.20.1's client-side packet handler. */
public interface ClientGamePacketListener {
    void m_5682_(ClientboundBlockEntityDataPacket packet);
    void m_5943_(ClientboundBlockUpdatePacket packet);
    void m_7992_(ClientboundRespawnPacket packet);
    void m_5612_(ClientboundPlayerPositionPacket packet);
    void m_5516_(ClientboundSetTimePacket packet);
    void m_5689_(ClientboundSoundPacket packet);
    void m_183388_(ClientboundLevelChunkWithLightPacket packet);
    void m_5735_(ClientboundContainerSetSlotPacket packet);
}
