package net.minecraft.world.phys.shapes;

import java.util.*;
import net.minecraft.world.phys.*;

/** Stand-in for Minecraft 1.20.1: a block shape as a union of boxes in block-local coordinates. */
public abstract class VoxelShape {
    public abstract List<AABB> m_83299_();
    public boolean m_83281_() { return m_83299_().isEmpty(); }
}
