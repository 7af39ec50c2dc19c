package net.minecraftforge.client.event;

import net.minecraft.client.color.item.*;
import net.minecraft.world.item.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's tint registration events. */
public class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        private final ItemColors colors;
        public Item(ItemColors colors) { this.colors = colors; }
        public void register(ItemColor color, net.minecraft.world.item.Item... items) { colors.m_92689_(color, items); }
    }
}
