package net.minecraft.world.entity;

import net.minecraft.core.registries.*;
import net.minecraft.network.chat.*;
import net.minecraft.resources.*;
import net.minecraft.world.entity.item.*;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.entity.projectile.*;

/** Stand-in for Minecraft 1.20.1: an entity type with its size. */
public class EntityType<T extends Entity> {
    public static final EntityType<Entity> f_20510_ = register("pig", 0.9f, 0.9f);
    public static final EntityType<ItemEntity> f_20461_ = register("item", 0.25f, 0.25f);
    public static final EntityType<Arrow> f_20548_ = register("arrow", 0.5f, 0.5f);
    public static final EntityType<Player> f_20532_ = register("player", 0.6f, 1.8f);
    private final float width;
    private final float height;
    public EntityType(float width, float height) { this.width = width; this.height = height; }
    private static <T extends Entity> EntityType<T> register(String name, float width, float height) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), new EntityType<>(width, height));
    }
    public float m_20678_() { return width; }
    public float m_20679_() { return height; }
    public Component m_20676_() {
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
        return Component.m_237115_("entity." + id.m_135827_() + "." + id.m_135815_());
    }
}
