package net.minecraft.world.item.crafting;

import java.util.*;
import java.util.function.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: a set of accepted items. */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of());
    private final List<Item> items;
    private Ingredient(List<Item> items) { this.items = items; }
    public static Ingredient m_43927_(ItemStack... stacks) {
        return new Ingredient(java.util.Arrays.stream(stacks).map(ItemStack::m_41720_).toList());
    }
    /**
     * Empty stacks never match here; Minecraft's empty ingredient matches them.
     */
    @Override public boolean test(ItemStack stack) { return stack != null && !stack.m_41619_() && items.contains(stack.m_41720_()); }
}
