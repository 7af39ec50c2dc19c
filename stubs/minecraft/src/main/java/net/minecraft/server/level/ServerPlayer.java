package net.minecraft.server.level;

import com.mojang.authlib.*;
import java.util.*;
import net.minecraft.server.*;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.*;

/** Stand-in for Minecraft 1.20.1: a player on the server, with game mode, menus, portal cooldown and dimension moves. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private int containerCounter;
    private int portalCooldown;
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public int m_9217_() { containerCounter = containerCounter % 100 + 1; return containerCounter; }
    /**
     * Only the open menu is set; no open-screen packet is sent and no menu event is posted, unlike
     * in Minecraft and Forge.
     */
    @Override public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) { return OptionalInt.empty(); }
        if (f_36096_ != f_36095_) { m_6915_(); }
        int id = m_9217_();
        AbstractContainerMenu menu = provider.m_7208_(id, m_150109_(), this);
        if (menu == null) { return OptionalInt.empty(); }
        f_36096_ = menu;
        return OptionalInt.of(id);
    }
    @Override public void m_6915_() {
        var connection = f_8924_.m_6846_().connection(this);
        // Closing sends this stub's ClosedMenu record, not Minecraft's container-close packet.
        if (connection != null && f_36096_ != f_36095_) { connection.m_9829_(new ClosedMenu(f_36096_.f_38840_)); }
        super.m_6915_();
    }
    /** The client closes the screen of the menu the server closed. */
    public record ClosedMenu(int id) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
        @Override public void m_5797_(net.minecraft.network.protocol.game.ClientGamePacketListener handler) {
            var mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91074_.f_36096_.f_38840_ != id) { return; }
            mc.f_91074_.f_36096_ = mc.f_91074_.f_36095_;
            mc.m_91152_(null);
        }
    }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != m_9236_()) { m_9236_().removeEntity(this); level.m_8834_(this); }
        m_6021_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
    }
    public void m_287199_(int ticks) { portalCooldown = ticks; }
    public int m_287157_() { return portalCooldown; }
    @Override public void m_8119_() { super.m_8119_(); if (portalCooldown > 0) { portalCooldown--; } }
}
