package net.minecraft.world.item;

import java.util.*;
import java.util.function.*;
import net.minecraft.network.chat.*;

/** Stand-in for Minecraft 1.20.1: a creative inventory tab with title, icon and listed stacks. */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    public final List<ItemStack> added = new ArrayList<>();
    private CreativeModeTab(Builder builder) { this.title = builder.title; this.icon = builder.icon; this.generator = builder.generator; }
    public static Builder builder() { return new Builder(); }
    /**
     * Passes null display parameters and regenerates on every call, whereas Minecraft caches built
     * contents.
     */
    public List<ItemStack> displayItems() { List<ItemStack> out = new ArrayList<>(); generator.m_257865_(null, out::add); out.addAll(added); return out; }
    @FunctionalInterface public interface DisplayItemsGenerator { void m_257865_(Object parameters, Output output); }
    @FunctionalInterface public interface Output { void m_246342_(ItemStack stack); }
    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (parameters, output) -> { };
        public Builder m_257941_(Component title) { this.title = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
