package thaumcraft.common.tiles;

import net.minecraft.entity.*;
import net.minecraft.entity.item.*;
import net.minecraft.entity.player.*;
import net.minecraft.item.*;
import thaumcraft.common.*;

/** Stand-in for Thaumcraft 4: the hungry chest: 27 slots that swallow dropped items touching it. */
public class TileChestHungry extends TileInventory {
    public TileChestHungry() { super(27); }

    @Override
    public boolean activate(EntityPlayer player, int side) {
        player.openGui(Thaumcraft.instance, CommonProxy.GUI_CHEST_HUNGRY, worldObj, field_145851_c, field_145848_d, field_145849_e);
        return true;
    }

    @Override
    public void collide(Entity entity) {
        if (!server() || !(entity instanceof EntityItem item) || item.field_70128_L || item.func_92059_d() == null) return;
        ItemStack stack = item.func_92059_d();
        for (int pass = 0; pass < 2 && stack.field_77994_a > 0; pass++) {
            for (int i = 0; i < contents.length && stack.field_77994_a > 0; i++) {
                ItemStack here = contents[i];
                if (pass == 0 && here != null && here.isItemEqual(stack) && ItemStack.areItemStackTagsEqual(here, stack)) {
                    int moved = Math.min(stack.field_77994_a, here.getMaxStackSize() - here.field_77994_a);
                    here.field_77994_a += moved;
                    stack.field_77994_a -= moved;
                } else if (pass == 1 && here == null) { contents[i] = stack.copy(); stack.field_77994_a = 0; }
            }
        }
        if (stack.field_77994_a <= 0) item.setDead();
        worldObj.func_72956_a(item, "random.eat", 0.25F, 1.0F);
        func_70296_d();
    }
}
