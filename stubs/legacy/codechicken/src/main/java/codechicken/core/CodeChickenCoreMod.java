package codechicken.core;

import codechicken.lib.asm.*;
import cpw.mods.fml.common.*;
import cpw.mods.fml.common.event.*;

/** Stand-in for CodeChickenCore: the mod class (library mod; it records side, config location and the name namespace). */
@Mod(modid = "CodeChickenCore", name = "CodeChicken Core", version = "1.0.7.47")
public class CodeChickenCoreMod {
    @Mod.Instance("CodeChickenCore")
    public static CodeChickenCoreMod instance;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        CommonUtils.configDir = event.getModConfigurationDirectory();
        CommonUtils.client = event.getSide().isClient();
        CommonUtils.obfuscated = ObfMapping.obfuscated;
    }
}
