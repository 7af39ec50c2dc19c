package thaumcraft.common.container;

import net.minecraft.entity.player.*;
import net.minecraft.inventory.*;
import net.minecraft.item.*;
import thaumcraft.common.config.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: the research table screen: slot 0 scribing tools, 1 note, then the player. */
public class ContainerResearchTable extends Container {
    private final TileResearchTable tile;

    public ContainerResearchTable(InventoryPlayer inventory, TileResearchTable tile) {
        this.tile = tile;
        // Only the inkwell item fits here, whereas Thaumcraft accepts any item implementing its
        // scribing-tools interface.
        addSlotToContainer(new Slot(tile, 0, 14, 10) {
            @Override public boolean isItemValid(ItemStack stack) { return stack.func_77973_b() == ConfigItems.itemInkwell; }
        });
        addSlotToContainer(new Slot(tile, 1, 70, 10) {
            @Override public boolean isItemValid(ItemStack stack) { return stack.func_77973_b() == ConfigItems.itemResearchNotes; }
        });
        addPlayerSlots(inventory, 48, 175);
    }

    @Override public boolean func_75145_c(EntityPlayer player) { return tile.isUseableByPlayer(player); }
}
