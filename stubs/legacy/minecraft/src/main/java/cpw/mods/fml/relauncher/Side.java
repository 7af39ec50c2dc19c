package cpw.mods.fml.relauncher;

/** Stand-in for FML 1.7.10: physical or logical side. */
public enum Side {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
