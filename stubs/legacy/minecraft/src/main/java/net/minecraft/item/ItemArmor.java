package net.minecraft.item;

import net.minecraft.nbt.*;

/** Stand-in for Minecraft 1.7.10: an armour piece with slot, protection and material. */
public class ItemArmor extends Item {
    public enum ArmorMaterial {
        CLOTH(5, new int[] { 1, 3, 2, 1 }, 15), CHAIN(15, new int[] { 2, 5, 4, 1 }, 12),
        IRON(15, new int[] { 2, 6, 5, 2 }, 9), GOLD(7, new int[] { 2, 5, 3, 1 }, 25),
        DIAMOND(33, new int[] { 3, 8, 6, 3 }, 10);

        final int durability, enchantability;
        final int[] reduction;

        ArmorMaterial(int durability, int[] reduction, int enchantability) {
            this.durability = durability; this.reduction = reduction; this.enchantability = enchantability;
        }

        public int getDurability(int slot) { return new int[] { 11, 16, 15, 13 }[slot] * durability; }
        public int getDamageReductionAmount(int slot) { return reduction[slot]; }
        public int getEnchantability() { return enchantability; }
        /**
         * Cloth gives null here, while Minecraft returns leather as cloth armour's repair item.
         */
        public Item func_151685_b() { return this == GOLD ? net.minecraft.init.Items.gold_ingot : this == DIAMOND ? net.minecraft.init.Items.diamond : this == CLOTH ? null : net.minecraft.init.Items.iron_ingot; }
    }

    public final int field_77881_a;
    public final int field_77879_b;
    public final int field_77880_c;
    private final ArmorMaterial material;

    public ItemArmor(ArmorMaterial material, int renderIndex, int slot) {
        this.material = material;
        field_77881_a = slot;
        field_77880_c = renderIndex;
        field_77879_b = material.getDamageReductionAmount(slot);
        setMaxDamage(material.getDurability(slot));
        // Unlike Minecraft, the constructor sets no combat creative tab and registers no dispenser
        // behaviour.
        maxStackSize = 1;
    }

    public ArmorMaterial func_82812_d() { return material; }

    @Override
    public boolean func_82789_a(ItemStack target, ItemStack repair) { return repair != null && repair.func_77973_b() == material.func_151685_b(); }

    @Override
    public int func_77619_b() { return material.getEnchantability(); }

    public int func_82814_b(ItemStack stack) {
        if (material != ArmorMaterial.CLOTH) return -1;
        NBTTagCompound tag = stack.func_77978_p();
        NBTTagCompound display = tag == null ? null : tag.func_74775_l("display");
        return display != null && display.func_74764_b("color") ? display.getInteger("color") : 0xA06540;
    }
}
