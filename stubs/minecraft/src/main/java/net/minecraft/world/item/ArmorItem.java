package net.minecraft.world.item;

import net.minecraft.world.entity.*;

/** Stand-in for Minecraft 1.20.1: a wearable armour piece; durability comes from the material. */
public class ArmorItem extends Item {
    private final ArmorMaterial material;
    private final Type type;
    /**
     * Sets no defence or toughness attributes from the material, unlike Minecraft.
     */
    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties.m_41503_(material.m_266425_(type)));
        this.material = material;
        this.type = type;
    }
    public EquipmentSlot m_40402_() { return type.slot; }
    public enum Type {
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST), LEGGINGS(EquipmentSlot.LEGS), BOOTS(EquipmentSlot.FEET);
        private final EquipmentSlot slot;
        Type(EquipmentSlot slot) { this.slot = slot; }
    }
}
