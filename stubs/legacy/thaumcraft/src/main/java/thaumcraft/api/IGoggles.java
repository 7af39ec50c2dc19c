package thaumcraft.api;

import net.minecraft.entity.*;
import net.minecraft.item.*;

/** Stand-in for Thaumcraft 4: headgear that reveals aspects. */
public interface IGoggles {
    boolean showIngamePopups(ItemStack stack, EntityLivingBase wearer);
}
