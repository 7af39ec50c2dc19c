package net.minecraft.creativetab;

import java.util.*;
import net.minecraft.init.*;
import net.minecraft.item.*;

/** Stand-in for Minecraft 1.7.10: a creative inventory tab. */
public abstract class CreativeTabs {
    public static CreativeTabs[] field_78032_a = new CreativeTabs[0];
    public static final CreativeTabs tabBlock = new CreativeTabs("buildingBlocks") {
        @Override public Item getTabIconItem() { return Item.func_150898_a(net.minecraft.init.Blocks.stone); }
    };
    public static final CreativeTabs tabMaterials = new CreativeTabs("materials") {
        @Override public Item getTabIconItem() { return Items.stick; }
    };
    public static final CreativeTabs tabMisc = new CreativeTabs("misc") {
        @Override public Item getTabIconItem() { return Items.paper; }
    };

    private final String label;

    public CreativeTabs(String label) {
        this.label = label;
        synchronized (CreativeTabs.class) {
            field_78032_a = java.util.Arrays.copyOf(field_78032_a, field_78032_a.length + 1);
            field_78032_a[field_78032_a.length - 1] = this;
        }
    }

    public abstract Item getTabIconItem();
    public String func_78013_b() { return label; }
    public ItemStack func_151244_d() { return getTabIconItem() == null ? null : new ItemStack(getTabIconItem()); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void func_78018_a(List list) {
        // Checks only an item's single tab, while vanilla with Forge checks every tab an item
        // names and also adds enchanted books.
        for (Object item : Item.field_150901_e) if (((Item) item).getCreativeTab() == this) ((Item) item).func_150895_a((Item) item, this, list);
    }
}
