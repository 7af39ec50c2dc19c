package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.*;

/** Stand-in for Forge's client item hooks (all default). */
public interface IClientItemExtensions {
    default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
