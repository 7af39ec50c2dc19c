package net.minecraft.client.resources.model;

import java.util.*;
import net.minecraft.client.renderer.block.model.*;
import net.minecraft.core.*;
import net.minecraft.util.*;
import net.minecraft.world.level.block.state.*;

/** Stand-in for Minecraft 1.20.1's plain baked model: fixed unculled quads. */
public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final boolean ambientOcclusion;
    public SimpleBakedModel(List<BakedQuad> quads, boolean ambientOcclusion) {
        this.quads = List.copyOf(quads);
        this.ambientOcclusion = ambientOcclusion;
    }
    @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource random) {
        // Every quad counts as unculled; vanilla also keeps a separate culled quad list per face.
        return side == null ? quads : List.of();
    }
    @Override public boolean m_7541_() { return ambientOcclusion; }
}
