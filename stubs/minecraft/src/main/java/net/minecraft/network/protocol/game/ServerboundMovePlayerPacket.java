package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.*;

/** Stand-in for Minecraft 1.20.1's player movement packet. */
public abstract class ServerboundMovePlayerPacket implements Packet<ServerGamePacketListener> {
    /**
     * Public here; Minecraft keeps them protected, with getters that return a given default when
     * position or rotation is absent.
     */
    public final double f_134119_, f_134120_, f_134121_;
    public final float f_134122_, f_134123_;
    public final boolean f_134124_, f_134125_, f_134126_;
    protected ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround,
                                          boolean hasPos, boolean hasRot) {
        this.f_134119_ = x;
        this.f_134120_ = y;
        this.f_134121_ = z;
        this.f_134122_ = yRot;
        this.f_134123_ = xRot;
        this.f_134124_ = onGround;
        this.f_134125_ = hasPos;
        this.f_134126_ = hasRot;
    }
    @Override public void m_5797_(ServerGamePacketListener handler) { handler.m_7185_(this); }
    public static class PosRot extends ServerboundMovePlayerPacket {
        public PosRot(double x, double y, double z, float yRot, float xRot, boolean onGround) {
            super(x, y, z, yRot, xRot, onGround, true, true);
        }
    }
}
