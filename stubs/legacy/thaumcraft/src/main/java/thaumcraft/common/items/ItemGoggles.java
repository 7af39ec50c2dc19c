package thaumcraft.common.items;

import net.minecraft.entity.*;
import net.minecraft.item.*;
import thaumcraft.api.*;

/** Stand-in for Thaumcraft 4: goggles of revealing (a helmet that shows aspects). */
public class ItemGoggles extends ItemArmor implements IGoggles {
    public ItemGoggles(ArmorMaterial material, int renderIndex, int slot) { super(material, renderIndex, slot); }

    /**
     * Implements only IGoggles, so unlike Thaumcraft's goggles these give no vis discount and
     * reveal no nodes.
     */
    @Override public boolean showIngamePopups(ItemStack stack, EntityLivingBase wearer) { return true; }
    @Override public String getArmorTexture(ItemStack stack, Entity entity, int slot, String type) { return "thaumcraft:textures/models/goggles.png"; }
}
