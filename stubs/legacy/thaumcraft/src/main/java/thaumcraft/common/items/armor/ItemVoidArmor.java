package thaumcraft.common.items.armor;

import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import net.minecraft.world.*;

/** Stand-in for Thaumcraft 4: void metal armour, which mends one point of damage a second while worn. */
public class ItemVoidArmor extends ItemArmor {
    public ItemVoidArmor(ArmorMaterial material, int renderIndex, int slot) { super(material, renderIndex, slot); }

    @Override
    public void onArmorTick(World world, EntityPlayer player, ItemStack stack) {
        if (!world.field_72995_K && stack.func_77960_j() > 0 && player.field_70173_aa % 20 == 0) stack.setItemDamage(stack.func_77960_j() - 1);
    }
}
