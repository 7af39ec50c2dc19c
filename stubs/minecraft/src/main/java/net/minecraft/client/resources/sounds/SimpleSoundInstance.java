package net.minecraft.client.resources.sounds;

import net.minecraft.resources.*;
import net.minecraft.sounds.*;

/** Stand-in for Minecraft 1.20.1's positioned sound. */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    public final SoundSource source;
    public final float volume, pitch;
    public final double x, y, z;
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, double x, double y, double z) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
    }
    @Override public ResourceLocation m_7904_() { return location; }
}
