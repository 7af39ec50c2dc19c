package net.minecraft.client.player;

import com.mojang.authlib.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.resources.*;
import net.minecraft.world.entity.player.*;

/** Stand-in for Minecraft 1.20.1: the player this client controls. */
public class LocalPlayer extends Player {
    public Input f_108618_ = new Input();
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
    @Override public boolean m_7578_() { return true; }
    /**
     * Minecraft prefers a downloaded skin and has more defaults; this stub picks only Steve or
     * Alex.
     */
    public ResourceLocation m_108560_() {
        return new ResourceLocation("minecraft", "textures/entity/player/" + ((m_20148_().hashCode() & 1) == 1 ? "slim/alex" : "wide/steve") + ".png");
    }
    @Override public void m_6915_() {
        net.minecraft.client.Minecraft.m_91087_().m_91403_().onServer(net.minecraft.server.level.ServerPlayer::m_6915_);
        super.m_6915_();
        net.minecraft.client.Minecraft.m_91087_().m_91152_(null);
    }
    @Override public boolean m_6144_() { return f_108618_.f_108573_; }
    @Override public void m_8119_() { m_20260_(f_108618_.f_108573_); super.m_8119_(); }
}
