package net.minecraft.inventory;

import net.minecraft.entity.player.*;
import net.minecraft.item.crafting.*;

/** Stand-in for Minecraft 1.7.10: the player's own inventory screen with the 2x2 grid. */
public class ContainerPlayer extends Container {
    public InventoryCrafting craftMatrix = new InventoryCrafting(this, 2, 2);
    public IInventory craftResult = new InventoryBasic("Result", false, 1);
    private final EntityPlayer player;

    public ContainerPlayer(InventoryPlayer inventory, boolean local, EntityPlayer player) {
        this.player = player;
        addSlotToContainer(new SlotCrafting(player, craftMatrix, craftResult, 0, 144, 36));
        for (int i = 0; i < 4; i++) addSlotToContainer(new Slot(craftMatrix, i, 88 + i % 2 * 18, 26 + i / 2 * 18));
        // Plain slots here accept any stack; Minecraft's armour slots hold one matching armour
        // piece.
        for (int i = 0; i < 4; i++) addSlotToContainer(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        addPlayerSlots(inventory, 8, 84);
    }

    @Override
    public void onCraftMatrixChanged(IInventory inventory) {
        craftResult.func_70299_a(0, CraftingManager.func_77594_a().findMatchingRecipe(craftMatrix, player == null ? null : player.field_70170_p));
    }
}
