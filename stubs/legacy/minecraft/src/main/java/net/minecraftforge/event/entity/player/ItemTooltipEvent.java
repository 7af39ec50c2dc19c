package net.minecraftforge.event.entity.player;

import cpw.mods.fml.common.eventhandler.*;
import java.util.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;

/** Stand-in for Forge 1.7.10: lets mods add tooltip lines. */
public class ItemTooltipEvent extends Event {
    public final boolean showAdvancedItemTooltips;
    public final ItemStack itemStack;
    public final List<String> toolTip;
    /**
     * Declared here in this stub; in Forge it is inherited from PlayerEvent.
     */
    public final EntityPlayer entityPlayer;

    public ItemTooltipEvent(ItemStack stack, EntityPlayer player, List<String> toolTip, boolean advanced) {
        itemStack = stack; entityPlayer = player; this.toolTip = toolTip; showAdvancedItemTooltips = advanced;
    }
}
