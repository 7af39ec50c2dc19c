package net.minecraft.entity.item;

import net.minecraft.entity.*;
import net.minecraft.item.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: a dropped item stack. */
public class EntityItem extends Entity {
    private ItemStack stack;

    public EntityItem(World world) { super(world); field_70130_N = field_70131_O = 0.25F; }

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        this(world);
        // Only positions it; Minecraft also randomises yaw and initial motion.
        func_70107_b(x, y, z);
        this.stack = stack;
    }

    public ItemStack func_92059_d() { return stack; }
    public void func_92058_a(ItemStack stack) { this.stack = stack; }

    @Override
    public String func_70005_c_() { return stack == null ? "item.item" : stack.func_82833_r(); }
}
