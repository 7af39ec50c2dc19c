package thaumcraft.common.items;

import net.minecraft.entity.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.world.*;
import thaumcraft.api.research.*;
import thaumcraft.common.*;
import thaumcraft.common.lib.research.*;

/** Stand-in for Thaumcraft 4: research notes (damage 64 = solved, set once a held note is complete); using a solved note completes its research. */
public class ItemResearchNotes extends Item {
    public ItemResearchNotes() { setMaxStackSize(1).setHasSubtypes(true); }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        ResearchNoteData data = ResearchManager.getData(stack);
        if (!world.field_72995_K && data != null && stack.func_77960_j() >= 64) {
            Thaumcraft.proxy.getResearchManager().completeResearch(player, data.key);
            if (player instanceof EntityPlayerMP mp) thaumcraft.common.lib.network.PacketHandler.INSTANCE.sendTo(new thaumcraft.common.lib.network.playerdata.PacketResearchComplete(data.key), mp);
            stack.field_77994_a--;
        }
        return stack;
    }

    @Override
    public void func_77663_a(ItemStack stack, World world, Entity holder, int slot, boolean held) {
        ResearchNoteData data = ResearchManager.getData(stack);
        if (!world.field_72995_K && data != null && data.complete && stack.func_77960_j() < 64) stack.setItemDamage(64);
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        ResearchNoteData data = ResearchManager.getData(stack);
        return data == null || ResearchCategories.getResearch(data.key) == null ? super.func_77653_i(stack) : ResearchCategories.getResearch(data.key).getName();
    }

    @Override
    public int func_82790_a(ItemStack stack, int pass) {
        ResearchNoteData data = ResearchManager.getData(stack);
        return data == null ? 0xFFFFFF : data.color;
    }
}
