package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft 1.20.1's full-screen overlay (the loading overlay while resources reload). */
public abstract class Overlay {}
