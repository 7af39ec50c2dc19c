package thaumcraft.common.tiles;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import thaumcraft.api.aspects.*;
import thaumcraft.common.*;
import thaumcraft.common.config.*;
import thaumcraft.common.lib.research.*;

/** Stand-in for Thaumcraft 4: the research table: slot 0 scribing tools, slot 1 the note being worked on. */
public class TileResearchTable extends TileInventory {
    public AspectList bonusAspects = new AspectList();

    public TileResearchTable() { super(2); }

    @Override
    public boolean activate(EntityPlayer player, int side) {
        player.openGui(Thaumcraft.instance, CommonProxy.GUI_RESEARCH_TABLE, worldObj, field_145851_c, field_145848_d, field_145849_e);
        return true;
    }

    private boolean spend(EntityPlayer player, Aspect aspect, boolean fromBonus) {
        if (fromBonus) return bonusAspects.reduce(aspect, 1);
        PlayerKnowledge knowledge = Thaumcraft.proxy.playerKnowledge;
        if (!knowledge.getAspectsDiscovered(player.func_70005_c_()).reduce(aspect, 1)) return false;
        knowledge.addDiscoveredAspect(player.func_70005_c_(), aspect);
        return true;
    }

    private boolean has(EntityPlayer player, Aspect aspect, boolean fromBonus) {
        return fromBonus ? bonusAspects.getAmount(aspect) > 0 : Thaumcraft.proxy.playerKnowledge.getAspectPoolFor(player.func_70005_c_(), aspect) > 0;
    }

    public void combine(EntityPlayer player, Aspect a1, Aspect a2, boolean ab1, boolean ab2) {
        Aspect compound = Aspect.combine(a1, a2);
        if (compound == null || !has(player, a1, ab1) || !has(player, a2, ab2)) return;
        spend(player, a1, ab1);
        spend(player, a2, ab2);
        Thaumcraft.proxy.playerKnowledge.addAspectPool(player.func_70005_c_(), compound, 1);
        ResearchManager.syncAspects(player);
        func_70296_d();
    }

    public void placeAspect(int q, int r, Aspect aspect, EntityPlayer player) {
        ResearchNoteData data = ResearchManager.getData(contents[1]);
        ItemStack tools = contents[0];
        if (data == null || data.complete) return;
        ResearchNoteData.HexEntry entry = data.hexEntries.get(q + ":" + r);
        if (entry == null || entry.type == 1) return;
        if (aspect == null) {
            entry.aspect = null;
            entry.type = 0;
        } else {
            if (tools == null || tools.func_77973_b() != ConfigItems.itemInkwell || tools.func_77960_j() >= 100) return;
            boolean bonus = !has(player, aspect, false);
            if (!has(player, aspect, bonus)) return;
            spend(player, aspect, bonus);
            tools.setItemDamage(tools.func_77960_j() + 1);
            entry.aspect = aspect;
            entry.type = 2;
            data.complete = ResearchManager.checkResearchCompletion(data);
            ResearchManager.syncAspects(player);
        }
        ResearchManager.updateData(contents[1], data);
        func_70296_d();
    }

    @Override
    public void func_145839_a(NBTTagCompound tag) { super.func_145839_a(tag); bonusAspects.readFromNBT(tag); }

    @Override
    public void func_145841_b(NBTTagCompound tag) { super.func_145841_b(tag); bonusAspects.writeToNBT(tag); }
}
