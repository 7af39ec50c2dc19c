package net.minecraftforge.client.event.sound;

import com.mojang.blaze3d.audio.*;
import net.minecraft.client.resources.sounds.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's event fired when a sound starts on a channel. */
public class PlaySoundSourceEvent extends Event {
    private final SoundInstance sound;
    private final Channel channel;
    public PlaySoundSourceEvent(SoundInstance sound, Channel channel) { this.sound = sound; this.channel = channel; }
    public SoundInstance getSound() { return sound; }
    public Channel getChannel() { return channel; }
}
