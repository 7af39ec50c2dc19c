package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.world.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: an entity with hands, equipment, effects and item use. */
public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    public float f_20902_;
    public float f_20900_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    protected LivingEntity(EntityType<?> type, Level level) { super(type, level); }
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    /**
     * Replaces any earlier instance outright, while real entities merge it with the active effect,
     * keeping the stronger or longer one, and may refuse it.
     */
    public boolean m_7292_(MobEffectInstance effect) { effects.put(effect.m_19544_(), effect); return true; }
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && !m_6117_()) { f_20935_ = stack; f_20936_ = stack.m_41779_(); usedHand = hand; }
    }
    public boolean m_6117_() { return !f_20935_.m_41619_(); }
    public ItemStack m_21211_() { return f_20935_; }
    public int m_21212_() { return f_20936_; }
    public InteractionHand m_7655_() { return usedHand; }
    public void m_5810_() { f_20935_ = ItemStack.f_41583_; f_20936_ = 0; }
    public void m_21253_() { if (m_6117_()) { f_20935_.m_41720_().m_5551_(f_20935_, m_9236_(), this, f_20936_); } m_5810_(); }
    @Override public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(effect -> !effect.m_19552_());
        if (m_6117_()) {
            // Stops on any new stack object, while real Minecraft keeps going as long as the hand
            // holds the same item.
            if (m_21120_(usedHand) != f_20935_) { m_5810_(); return; }
            f_20935_.m_41720_().m_5929_(m_9236_(), this, f_20935_, f_20936_);
            if (--f_20936_ <= 0 && m_6117_()) {
                ItemStack result = f_20935_.m_41720_().m_5922_(f_20935_, m_9236_(), this);
                m_5810_();
                m_21008_(usedHand, result);
            }
        }
    }
}
