package net.minecraft.client.model.geom;

/** Stand-in for Minecraft 1.20.1's entity model set (no baked entity models in the stand-in). */
public class EntityModelSet {}
