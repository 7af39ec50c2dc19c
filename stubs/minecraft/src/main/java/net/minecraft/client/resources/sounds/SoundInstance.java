package net.minecraft.client.resources.sounds;

/** Stand-in for Minecraft 1.20.1's playing sound. */
public interface SoundInstance { net.minecraft.resources.ResourceLocation m_7904_(); }
