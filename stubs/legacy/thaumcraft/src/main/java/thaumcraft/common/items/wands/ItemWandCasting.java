package thaumcraft.common.items.wands;

import net.minecraft.block.*;
import net.minecraft.entity.item.*;
import net.minecraft.entity.player.*;
import net.minecraft.init.*;
import net.minecraft.item.*;
import net.minecraft.nbt.*;
import net.minecraft.util.*;
import net.minecraft.world.*;
import thaumcraft.api.aspects.*;
import thaumcraft.api.wands.*;
import thaumcraft.common.config.*;
import thaumcraft.common.lib.utils.*;
import thaumcraft.common.tiles.*;

/** Stand-in for Thaumcraft 4: the wand: cap and rod in its tag, vis per primal (100 raw per point), an optional focus. */
public class ItemWandCasting extends Item {
    public ItemWandCasting() { setMaxStackSize(1).setTextureName("thaumcraft:wand"); }

    private static NBTTagCompound tag(ItemStack stack) {
        if (stack.func_77978_p() == null) stack.func_77982_d(new NBTTagCompound());
        return stack.func_77978_p();
    }

    public WandCap getCap(ItemStack stack) { return WandCap.caps.getOrDefault(tag(stack).func_74779_i("cap"), WandCap.caps.get("iron")); }
    public WandRod getRod(ItemStack stack) { return WandRod.rods.getOrDefault(tag(stack).func_74779_i("rod"), WandRod.rods.get("wood")); }
    public boolean isSceptre(ItemStack stack) { return tag(stack).getBoolean("sceptre"); }
    public int getMaxVis(ItemStack stack) { return getRod(stack).getCapacity() * (isSceptre(stack) ? 150 : 100); }
    public int getVis(ItemStack stack, Aspect aspect) { return tag(stack).getInteger(aspect.getTag()); }
    public void storeVis(ItemStack stack, Aspect aspect, int amount) { tag(stack).func_74768_a(aspect.getTag(), Math.max(0, Math.min(amount, getMaxVis(stack)))); }
    /**
     * Only the cap's base modifier is used here, and the player is never consulted; in Thaumcraft
     * 4 the wand's vis cost also takes in the player's vis-discount gear, so costs in this stub
     * can run higher than in the mod.
     */
    public float getConsumptionModifier(ItemStack stack) { return getCap(stack).getBaseCostModifier(); }
    @Override public int func_82790_a(ItemStack stack, int pass) { return getCap(stack).getTag().equals("gold") ? 0xFFD040 : 0xFFFFFF; }
    public void toggleMisc(ItemStack stack) { tag(stack).setBoolean("toggle", !tag(stack).getBoolean("toggle")); }

    public ItemStack getFocusItem(ItemStack stack) {
        return tag(stack).func_74764_b("focus") ? ItemStack.loadItemStackFromNBT(tag(stack).func_74775_l("focus")) : null;
    }

    public ItemFocusBasic getFocus(ItemStack stack) {
        ItemStack focus = getFocusItem(stack);
        return focus != null && focus.func_77973_b() instanceof ItemFocusBasic basic ? basic : null;
    }

    public void setFocus(ItemStack stack, ItemStack focus) {
        if (focus == null) tag(stack).removeTag("focus");
        else tag(stack).func_74782_a("focus", focus.writeToNBT(new NBTTagCompound()));
    }

    public boolean consumeAllVis(ItemStack stack, AspectList cost, boolean doit) {
        float modifier = getConsumptionModifier(stack);
        for (Aspect aspect : cost.getAspects()) if (getVis(stack, aspect) < (int) (cost.getAmount(aspect) * 100 * modifier)) return false;
        if (doit) for (Aspect aspect : cost.getAspects()) storeVis(stack, aspect, getVis(stack, aspect) - (int) (cost.getAmount(aspect) * 100 * modifier));
        return true;
    }

    /**
     * The player argument is ignored here and the plain cost rule applies; in Thaumcraft 4 this
     * crafting path passes the player so their vis-discount gear lowers the crafting cost.
     */
    public boolean consumeAllVisCrafting(ItemStack stack, EntityPlayer player, AspectList cost, boolean doit) {
        return cost != null && consumeAllVis(stack, cost, doit);
    }

    public void changeFocus(ItemStack wand, EntityPlayer player, String key) {
        if (isSceptre(wand)) return;
        ItemStack old = getFocusItem(wand);
        ItemStack picked = null;
        if (!key.equals("REMOVE")) {
            ItemStack[] main = player.field_71071_by.field_70462_a;
            for (int i = 0; i < main.length && picked == null; i++) {
                if (main[i] != null && main[i].func_77973_b() instanceof ItemFocusBasic f && f.getSortingHelper(main[i]).equals(key)) {
                    picked = main[i].splitStack(1);
                    if (main[i].field_77994_a <= 0) main[i] = null;
                }
            }
            if (picked == null) return;
        }
        setFocus(wand, picked);
        if (old != null && !player.field_71071_by.addItemStackToInventory(old)) player.field_70170_p.func_72838_d(new EntityItem(player.field_70170_p, player.field_70165_t, player.field_70163_u, player.field_70161_v, old));
    }

    @Override
    public boolean onItemUseFirst(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hx, float hy, float hz) {
        Block block = world.func_147439_a(x, y, z);
        if (world.field_72995_K) return block == Blocks.cauldron || block == Blocks.bookshelf || block == ConfigBlocks.blockTable && world.func_72805_g(x, y, z) == 0;
        if (block == Blocks.cauldron) {
            world.func_147465_d(x, y, z, ConfigBlocks.blockMetalDevice, 0, 3);
            world.func_72908_a(x + 0.5, y + 0.5, z + 0.5, "thaumcraft:wand", 1.0F, 1.0F);
            return true;
        }
        if (block == ConfigBlocks.blockTable && world.func_72805_g(x, y, z) == 0) {
            world.func_147465_d(x, y, z, ConfigBlocks.blockTable, 15, 3);
            if (world.func_147438_o(x, y, z) instanceof TileArcaneWorkbench bench) {
                bench.func_70299_a(10, stack.copy());
                stack.field_77994_a = 0;
                player.field_71071_by.func_70299_a(player.field_71071_by.field_70461_c, null);
            }
            world.func_72908_a(x + 0.5, y + 0.5, z + 0.5, "thaumcraft:wand", 1.0F, 1.0F);
            return true;
        }
        if (block == Blocks.bookshelf) {
            world.func_147468_f(x, y, z);
            world.func_72838_d(new EntityItem(world, x + 0.5, y + 0.5, z + 0.5, new ItemStack(ConfigItems.itemThaumonomicon)));
            world.func_72908_a(x + 0.5, y + 0.5, z + 0.5, "thaumcraft:wand", 1.0F, 1.0F);
            return true;
        }
        return false;
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        MovingObjectPosition hit = Utils.rayTrace(world, player, 10);
        ItemFocusBasic focus = getFocus(stack);
        if (focus != null) return focus.onFocusRightClick(stack, world, player, hit);
        if (hit == null || hit.typeOfHit != MovingObjectPosition.MovingObjectType.BLOCK) return stack;
        Object tile = world.func_147438_o(hit.blockX, hit.blockY, hit.blockZ);
        if (tile instanceof TileNode) {
            tag(stack).func_74768_a("IIUX", hit.blockX);
            tag(stack).func_74768_a("IIUY", hit.blockY);
            tag(stack).func_74768_a("IIUZ", hit.blockZ);
            player.func_71008_a(stack, func_77626_a(stack));
        } else if (tile instanceof TileCrucible crucible && player.isSneaking() && !world.field_72995_K) { crucible.spill(); }
        return stack;
    }

    @Override public int func_77626_a(ItemStack stack) { return 72000; }

    @Override
    public void onUsingTick(ItemStack stack, EntityPlayer player, int remaining) {
        World world = player.field_70170_p;
        if (world.field_72995_K || !tag(stack).func_74764_b("IIUX")) return;
        if (!(world.func_147438_o(tag(stack).getInteger("IIUX"), tag(stack).getInteger("IIUY"), tag(stack).getInteger("IIUZ")) instanceof TileNode node)) return;
        for (Aspect aspect : node.getAspects().getAspects()) {
            if (!aspect.isPrimal() || getVis(stack, aspect) + 100 > getMaxVis(stack) || !node.takeFromContainer(aspect, 1)) continue;
            storeVis(stack, aspect, getVis(stack, aspect) + 100);
            return;
        }
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int remaining) {
        for (String key : new String[] { "IIUX", "IIUY", "IIUZ" }) tag(stack).removeTag(key);
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        return super.func_77653_i(stack) + " (" + getCap(stack).getTag() + ", " + getRod(stack).getTag() + ")";
    }
}
