package net.minecraft.command;

import net.minecraft.entity.*;

/** Stand-in for Minecraft 1.7.10: an entity filter. */
public interface IEntitySelector {
    boolean func_82704_a(Entity entity);
}
