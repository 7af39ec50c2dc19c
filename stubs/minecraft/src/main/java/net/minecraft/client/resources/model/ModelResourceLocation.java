package net.minecraft.client.resources.model;

import net.minecraft.resources.*;

/** Stand-in for Minecraft 1.20.1's model id: a resource id plus a variant ("facing=north", "inventory"). */
public class ModelResourceLocation extends ResourceLocation {
    private final String variant;
    public ModelResourceLocation(ResourceLocation id, String variant) { super(id.m_135827_(), id.m_135815_()); this.variant = variant; }
    @Override public boolean equals(Object o) {
        return o instanceof ModelResourceLocation m && super.equals(m) && m.variant.equals(variant);
    }
    @Override public int hashCode() { return 31 * super.hashCode() + variant.hashCode(); }
    @Override public String toString() { return super.toString() + "#" + variant; }
}
