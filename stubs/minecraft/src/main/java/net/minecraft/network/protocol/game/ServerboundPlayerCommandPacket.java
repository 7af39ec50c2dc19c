package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;
import net.minecraft.world.entity.*;

/** Stand-in for Minecraft 1.20.1's player action packet (sneak and the like). */
public class ServerboundPlayerCommandPacket implements Packet<ServerGamePacketListener> {
    private final Action action;
    /**
     * Ignores the entity; Minecraft's packet stores its id and a data value.
     */
    public ServerboundPlayerCommandPacket(Entity entity, Action action) { this.action = action; }
    public Action m_134091_() { return action; }
    @Override public void m_5797_(ServerGamePacketListener handler) { handler.m_5964_(this); }
    public enum Action { PRESS_SHIFT_KEY, RELEASE_SHIFT_KEY, START_SPRINTING, STOP_SPRINTING }
}
