package net.minecraft.world.inventory;

import java.util.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: a menu of slots with a carried stack. */
public abstract class AbstractContainerMenu {
    public final int f_38840_;
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> type;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    protected AbstractContainerMenu(MenuType<?> type, int id) { this.type = type; this.f_38840_ = id; }
    public MenuType<?> m_6772_() { return type; }
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack == null ? ItemStack.f_41583_ : stack; }
    /**
     * Unlike Minecraft, which sends changed slots to the client here, this only refreshes its
     * copies and calls m_6199_ with each changed slot's container.
     */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) { lastSlots.set(i, now.m_41777_()); m_6199_(f_38839_.get(i).f_40218_); }
        }
    }
    public void m_6199_(net.minecraft.world.Container container) {}
    public abstract boolean m_6875_(Player player);
    public abstract ItemStack m_7648_(Player player, int index);
    /**
     * Only PICKUP and QUICK_MOVE act; the other five types only refresh, and out-of-range indexes,
     * which Minecraft can treat as drops, do nothing.
     */
    public void m_150399_(int index, int button, ClickType type, Player player) {
        if (index < 0 || index >= f_38839_.size()) { return; }
        Slot slot = f_38839_.get(index);
        if (type == ClickType.QUICK_MOVE) {
            m_7648_(player, index);
        } else if (type == ClickType.PICKUP) {
            ItemStack inSlot = slot.m_7993_();
            if (carried.m_41619_()) {
                if (!inSlot.m_41619_()) {
                    int take = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                    ItemStack taken = inSlot.m_41620_(take);
                    carried = taken;
                    slot.m_5852_(inSlot.m_41619_() ? ItemStack.f_41583_ : inSlot);
                    slot.m_142406_(player, taken);
                }
            } else if (slot.m_5857_(carried)) {
                if (inSlot.m_41619_()) {
                    slot.m_5852_(button == 0 ? carried : carried.m_41620_(1));
                    carried = button == 0 || carried.m_41619_() ? ItemStack.f_41583_ : carried;
                } else if (ItemStack.m_150942_(inSlot, carried)) {
                    int moved = Math.min(button == 0 ? carried.m_41613_() : 1, inSlot.m_41741_() - inSlot.m_41613_());
                    inSlot.m_41769_(moved);
                    carried.m_41774_(moved);
                    slot.m_5852_(inSlot);
                } else { slot.m_5852_(carried); carried = inSlot; }
            }
        }
        m_38946_();
    }
    public boolean m_6366_(Player player, int id) { return false; }
    public void m_6877_(Player player) { if (!carried.m_41619_()) { player.m_150109_().m_36054_(carried); carried = ItemStack.f_41583_; } }
}
