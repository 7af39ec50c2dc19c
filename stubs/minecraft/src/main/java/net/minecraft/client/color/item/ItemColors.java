package net.minecraft.client.color.item;

import java.util.*;
import java.util.concurrent.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1's item tints: registered functions per item, white otherwise. */
public class ItemColors {
    private final Map<Item, ItemColor> colors = new ConcurrentHashMap<>();
    public void m_92689_(ItemColor color, Item... items) { for (Item item : items) colors.put(item, color); }
    public int m_92676_(ItemStack stack, int tint) { ItemColor color = colors.get(stack.m_41720_()); return color == null ? -1 : color.m_92671_(stack, tint); }
}
