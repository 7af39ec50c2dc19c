package net.minecraftforge.client;

import java.util.*;
import net.minecraft.client.renderer.*;

/** Stand-in for Forge's set of chunk render layers a model draws in. */
public final class ChunkRenderTypeSet {
    private final List<RenderType> types;
    private ChunkRenderTypeSet(List<RenderType> types) { this.types = types; }
    public static ChunkRenderTypeSet of(Collection<RenderType> types) { return new ChunkRenderTypeSet(types.stream().distinct().toList()); }
}
