package cpw.mods.fml.common.event;

import cpw.mods.fml.common.*;
import cpw.mods.fml.relauncher.*;
import java.io.*;

/** Stand-in for FML 1.7.10: pre-init, with the config directory and the mod's source jar. */
public class FMLPreInitializationEvent extends FMLEvent {
    private final File configDir, source;

    public FMLPreInitializationEvent(File configDir, File source) { this.configDir = configDir; this.source = source; }

    public File getModConfigurationDirectory() { return configDir; }
    public File getSuggestedConfigurationFile() { return new File(configDir, getModContainer().getModId() + ".cfg"); }
    public Side getSide() { return FMLCommonHandler.instance().getSide(); }
}
