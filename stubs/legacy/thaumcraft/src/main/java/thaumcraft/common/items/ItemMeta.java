package thaumcraft.common.items;

import net.minecraft.client.renderer.texture.*;
import net.minecraft.creativetab.*;
import net.minecraft.item.*;
import net.minecraft.util.*;

/** Stand-in for Thaumcraft 4: an item with one name and icon per metadata. */
public class ItemMeta extends Item {
    private final String[] names;
    private final IIcon[] icons;

    public ItemMeta(String... names) {
        this.names = names;
        icons = new IIcon[names.length];
        setHasSubtypes(true).setCreativeTab(CreativeTabs.tabMisc);
    }

    @Override
    public void func_94581_a(IIconRegister register) {
        for (int i = 0; i < names.length; i++) icons[i] = register.registerIcon("thaumcraft:" + names[i]);
    }

    @Override public IIcon func_77617_a(int meta) { return icons[Math.min(meta, icons.length - 1)]; }
    @Override public String func_77667_c(ItemStack stack) { return func_77658_a() + "." + names[Math.min(stack.func_77960_j(), names.length - 1)]; }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void func_150895_a(Item item, CreativeTabs tab, java.util.List list) {
        for (int i = 0; i < names.length; i++) list.add(new ItemStack(this, 1, i));
    }
}
