package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.*;

/** Stand-in for FML's environment; the launcher sets the side before loading the mod. */
public final class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
    private FMLEnvironment() {}
}
