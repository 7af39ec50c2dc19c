package net.minecraft.world.entity;

import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: a mob with an age (negative while young). */
public abstract class AgeableMob extends LivingEntity {
    protected int f_146731_;
    protected AgeableMob(EntityType<?> type, Level level) { super(type, level); }
    public int m_146764_() { return f_146731_; }
}
