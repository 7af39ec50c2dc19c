package thaumcraft.common.container;

import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import net.minecraft.item.crafting.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.crafting.*;
import thaumcraft.common.items.wands.*;
import thaumcraft.common.lib.crafting.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: the arcane worktable screen: slot 0 result, 1 wand, 2-10 grid, then the player. */
public class ContainerArcaneWorkbench extends Container {
    private final TileArcaneWorkbench tile;
    private final EntityPlayer player;

    public ContainerArcaneWorkbench(InventoryPlayer inventory, TileArcaneWorkbench tile) {
        this.tile = tile;
        player = inventory.player;
        addSlotToContainer(new Slot(tile, 9, 160, 64) {
            @Override public boolean isItemValid(ItemStack stack) { return false; }
            @Override public void onPickupFromSlot(EntityPlayer who, ItemStack stack) { craft(); }
        });
        addSlotToContainer(new Slot(tile, 10, 160, 24) {
            @Override public boolean isItemValid(ItemStack stack) { return stack.func_77973_b() instanceof ItemWandCasting; }
        });
        for (int i = 0; i < 9; i++) addSlotToContainer(new Slot(tile, i, 40 + i % 3 * 24, 40 + i / 3 * 24));
        addPlayerSlots(inventory, 16, 151);
        updateResult();
    }

    private InventoryCrafting grid() {
        InventoryCrafting grid = new InventoryCrafting(null, 3, 3);
        for (int i = 0; i < 9; i++) grid.func_70299_a(i, tile.func_70301_a(i));
        return grid;
    }

    private void updateResult() {
        ItemStack result = CraftingManager.func_77594_a().findMatchingRecipe(grid(), tile.func_145831_w());
        ItemStack wand = tile.func_70301_a(10);
        if (result == null && wand != null && wand.func_77973_b() instanceof ItemWandCasting casting) {
            IArcaneRecipe recipe = ThaumcraftCraftingManager.findMatchingArcaneRecipe(tile, player);
            if (recipe != null && casting.consumeAllVisCrafting(wand, player, recipe.getAspects(tile), false)) result = recipe.getCraftingResult(tile);
        }
        tile.contents[9] = result;
    }

    private void craft() {
        if (CraftingManager.func_77594_a().findMatchingRecipe(grid(), tile.func_145831_w()) == null) {
            AspectList cost = ThaumcraftCraftingManager.findMatchingArcaneRecipeAspects(tile, player);
            ItemStack wand = tile.func_70301_a(10);
            if (wand != null) ((ItemWandCasting) wand.func_77973_b()).consumeAllVisCrafting(wand, player, cost, true);
        }
        for (int i = 0; i < 9; i++) if (tile.func_70301_a(i) != null) tile.decrStackSize(i, 1);
        tile.func_70296_d();
    }

    @Override public boolean func_75145_c(EntityPlayer who) { return tile.isUseableByPlayer(who); }

    @Override
    public ItemStack func_75144_a(int index, int button, int mode, EntityPlayer who) {
        updateResult();
        ItemStack result = super.func_75144_a(index, button, mode, who);
        updateResult();
        return result;
    }

    @Override
    public void func_75142_b() { updateResult(); super.func_75142_b(); }
}
