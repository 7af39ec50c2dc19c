package cpw.mods.fml.common;

/** Stand-in for FML 1.7.10: a loaded mod. */
public interface ModContainer {
    String getModId();
    String getName();
    String getVersion();
    Object getMod();
}
