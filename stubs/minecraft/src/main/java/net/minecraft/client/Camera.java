package net.minecraft.client;

import net.minecraft.world.entity.*;
import net.minecraft.world.phys.*;
import org.joml.Quaternionf;

/** Stand-in for Minecraft 1.20.1's camera: an eye position and a rotation. */
public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    /**
     * Raw position plus eyeHeight; the game's camera also interpolates by partial tick and handles
     * third person.
     */
    public void m_90575_(Entity entity, float eyeHeight) {
        m_90581_(new Vec3(entity.m_20185_(), entity.m_20186_() + eyeHeight, entity.m_20189_()));
        m_90572_(entity.m_146908_(), entity.m_146909_());
    }
    public void m_90581_(Vec3 position) { this.position = position; }
    public void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }
    public Vec3 m_90583_() { return position; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
    public Quaternionf m_253121_() { return rotation; }
}
