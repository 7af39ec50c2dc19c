package net.minecraft.entity;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: entity name <-> class maps. */
public class EntityList {
    public static final Map<String, Class<?>> field_75625_b = new HashMap<>();
    public static final Map<Class<?>, Object> field_75626_c = new HashMap<>();

    /**
     * Fills only the name maps, while vanilla's addMapping also takes a numeric id and fills id
     * maps.
     */
    public static void addMapping(Class<?> type, String name) { field_75625_b.put(name, type); field_75626_c.put(type, name); }

    public static String getEntityString(Entity entity) { return (String) field_75626_c.get(entity.getClass()); }

    static {
        addMapping(net.minecraft.entity.item.EntityItem.class, "Item");
        addMapping(net.minecraft.entity.projectile.EntityArrow.class, "Arrow");
        addMapping(net.minecraft.entity.passive.EntityHorse.class, "EntityHorse");
        addMapping(net.minecraft.entity.passive.EntityCow.class, "Cow");
        addMapping(net.minecraft.entity.passive.EntityPig.class, "Pig");
        addMapping(net.minecraft.entity.passive.EntitySheep.class, "Sheep");
        addMapping(net.minecraft.entity.passive.EntityChicken.class, "Chicken");
    }
}
