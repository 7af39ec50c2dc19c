package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.nbt.*;
import net.minecraft.world.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: a player inventory; slots 0-35 main, 36-39 armour, 40 off hand. */
public class Inventory implements Container {
    private final ItemStack[] slots = new ItemStack[41];
    public int f_35977_;
    public final Player f_35978_;
    private int changes;
    public Inventory(Player player) { this.f_35978_ = player; Arrays.fill(slots, ItemStack.f_41583_); }
    @Override public int m_6643_() { return slots.length; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) { slots[slot] = stack == null ? ItemStack.f_41583_ : stack; }
    }
    @Override public void m_6596_() { changes++; }
    @Override public void m_6211_() { Arrays.fill(slots, ItemStack.f_41583_); }
    public ItemStack m_36056_() { return m_8020_(f_35977_); }
    public int m_18947_(Item item) {
        int count = 0;
        for (ItemStack stack : slots) { if (stack.m_150930_(item)) { count += stack.m_41613_(); } }
        return count;
    }
    public boolean m_36054_(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                ItemStack here = slots[i];
                // Merges into slots 0-35 in order, while real inventories try the selected and
                // off-hand stacks first.
                if (pass == 0 && !here.m_41619_() && ItemStack.m_150942_(here, stack)) {
                    int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
                    here.m_41769_(moved);
                    stack.m_41774_(moved);
                } else if (pass == 1 && here.m_41619_()) { slots[i] = stack.m_41777_(); stack.m_41764_(0); }
            }
        }
        m_6596_();
        return stack.m_41619_();
    }
    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < slots.length; i++) {
            if (!slots[i].m_41619_()) {
                CompoundTag tag = slots[i].m_41739_(new CompoundTag());
                // Armour and off hand are saved as slots 36-40 here, while real saves use 100-103
                // and 150.
                tag.m_128344_("Slot", (byte) i);
                list.add(tag);
            }
        }
        return list;
    }
    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            // Reads the same 0-40 numbering, so slots 100 and above from real saves are dropped by
            // the range check.
            m_6836_(tag.m_128445_("Slot") & 255, ItemStack.m_41712_(tag));
        }
    }
}
