package net.minecraft.client.renderer;

import java.util.*;
import java.util.concurrent.*;
import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1's render type: a named layer, optionally bound to a texture (interned). */
public final class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;
    private final ResourceLocation texture;
    private RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }
    private static RenderType of(String name, ResourceLocation texture) {
        // Equal name and texture give one shared instance; Minecraft's types also carry shader,
        // format and blend state, absent here.
        return TYPES.computeIfAbsent(texture == null ? name : name + "[" + texture + "]", key -> new RenderType(name, texture));
    }
    public static RenderType m_110451_() { return of("solid", null); }
    public static RenderType m_285907_() { return of("gui", null); }
    public static RenderType m_110463_() { return of("cutout_mipped", null); }
    public static RenderType m_110466_() { return of("translucent", null); }
    public static RenderType m_110497_(ResourceLocation texture) { return of("text", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return of("entity_translucent", texture); }
    public String name() { return name; }
    @Override public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
