package net.minecraft.sounds;

import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1: vanilla sound events. */
public final class SoundEvents {
    public static final SoundEvent f_11675_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "item.armor.equip_generic"));
    private SoundEvents() {}
}
