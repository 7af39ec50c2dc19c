package com.mojang.blaze3d.audio;

/** Stand-in for blaze3d's sound channel: the source a sound plays on. */
public class Channel {
    private final int source;
    public Channel(int source) { this.source = source; }
    public int source() { return source; }
}
