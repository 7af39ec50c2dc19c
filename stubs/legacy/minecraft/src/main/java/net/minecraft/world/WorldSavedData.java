package net.minecraft.world;

import net.minecraft.nbt.*;

/** Stand-in for Minecraft 1.7.10: a named blob a MapStorage saves under data/<name>.dat. */
public abstract class WorldSavedData {
    public final String mapName;
    private boolean dirty;

    public WorldSavedData(String name) { mapName = name; }

    public abstract void writeToNBT(NBTTagCompound tag);
    public void setDirty(boolean value) { dirty = value; }
    public boolean isDirty() { return dirty; }
}
