package net.minecraft.client.renderer.texture;

import net.minecraft.util.*;

/** Stand-in for Minecraft 1.7.10: where blocks and items register their icons by name. */
public interface IIconRegister {
    IIcon func_94245_a(String name);

    default IIcon registerIcon(String name) { return func_94245_a(name); }
}
