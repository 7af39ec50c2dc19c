package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.*;
import java.util.*;
import net.minecraft.client.resources.sounds.*;
import net.minecraftforge.client.event.sound.*;
import net.minecraftforge.common.*;

/** Stand-in for Minecraft 1.20.1's sound manager: each played sound gets a channel and is announced on the Forge bus. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        MinecraftForge.EVENT_BUS.post(new PlaySoundSourceEvent(sound, new Channel(played.size())));
    }
}
