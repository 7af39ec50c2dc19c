package cpw.mods.fml.common.event;

import cpw.mods.fml.common.*;

/** Stand-in for FML 1.7.10: a lifecycle event handed to each mod in turn. */
public abstract class FMLEvent {
    private ModContainer container;

    public void applyModContainer(ModContainer container) { this.container = container; }
    public ModContainer getModContainer() { return container; }
}
