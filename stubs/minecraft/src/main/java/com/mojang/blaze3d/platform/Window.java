package com.mojang.blaze3d.platform;

/** Stand-in for blaze3d's window: a size and a native handle (0 while headless). */
public class Window {
    private final long handle;
    private final int width;
    private final int height;
    public Window(long handle, int width, int height) { this.handle = handle; this.width = width; this.height = height; }
    public long m_85439_() { return handle; }
    public int m_85445_() { return width; }
    public int m_85446_() { return height; }
    public int m_85441_() { return width / 2; }
    public int m_85442_() { return height / 2; }
}
