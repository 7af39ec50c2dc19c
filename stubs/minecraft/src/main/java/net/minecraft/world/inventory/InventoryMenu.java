package net.minecraft.world.inventory;

import net.minecraft.resources.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.*;

/** Stand-in for Minecraft 1.20.1: the player's own inventory menu (armour, main, hotbar, off hand). */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
    private final Player owner;
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // There are no 2x2 crafting or result slots, so indexes run armour 0-3, main 4-30, hotbar
        // 31-39, off hand 40, not Minecraft's 5-45.
        for (int i = 0; i < 4; i++) { m_38897_(new Slot(inventory, 39 - i, 8, 8 + i * 18)); }
        for (int i = 9; i < 36; i++) { m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 84 + (i / 9 - 1) * 18)); }
        for (int i = 0; i < 9; i++) { m_38897_(new Slot(inventory, i, 8 + i * 18, 142)); }
        m_38897_(new Slot(inventory, 40, 77, 62));
    }
    @Override public boolean m_6875_(Player player) { return player == owner; }
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot from = m_38853_(index);
        ItemStack stack = from.m_7993_();
        if (stack.m_41619_() || index < 4 || index >= 40) { return ItemStack.f_41583_; }
        int start = index < 31 ? 31 : 4;
        for (int i = start; i < start + (index < 31 ? 9 : 27) && !stack.m_41619_(); i++) {
            if (!m_38853_(i).m_6657_()) { m_38853_(i).m_5852_(stack); from.m_5852_(ItemStack.f_41583_); return stack; }
        }
        return ItemStack.f_41583_;
    }
}
