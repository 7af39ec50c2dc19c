package net.minecraft.block;

import net.minecraft.block.material.*;

/** Stand-in for Minecraft 1.7.10: the plain vanilla block kinds (cubes, air, liquids). */
public class BlockSimple extends Block {
    public BlockSimple(Material material, boolean opaque) { super(material); this.opaque = opaque; }
}
