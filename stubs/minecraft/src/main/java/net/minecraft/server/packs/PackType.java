package net.minecraft.server.packs;

/** Stand-in for Minecraft 1.20.1's pack kinds. */
public enum PackType { CLIENT_RESOURCES, SERVER_DATA }
