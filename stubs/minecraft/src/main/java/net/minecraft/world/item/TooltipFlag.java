package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1: tooltip detail level. */
public interface TooltipFlag {
    TooltipFlag f_256752_ = () -> false;
    boolean m_7050_();
}
