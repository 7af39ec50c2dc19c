package net.minecraft.world.item;

import net.minecraft.nbt.*;

/** Stand-in for Minecraft 1.20.1: an item with a dye colour in display.color. */
public interface DyeableLeatherItem {
    default int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : 10511680;
    }
}
