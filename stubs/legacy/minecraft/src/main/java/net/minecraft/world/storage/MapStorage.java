package net.minecraft.world.storage;

import java.io.*;
import java.util.*;
import net.minecraft.nbt.*;
import net.minecraft.world.*;

/** Stand-in for Minecraft 1.7.10: loads and saves WorldSavedData through a save handler. */
public class MapStorage {
    private final ISaveHandler saveHandler;
    private final Map<String, WorldSavedData> loaded = new HashMap<>();

    public MapStorage(ISaveHandler handler) { saveHandler = handler; }


    public void func_75744_a() {
        for (WorldSavedData data : loaded.values()) {
            if (!data.isDirty() || saveHandler == null) continue;
            File file = saveHandler.func_75758_b(data.mapName);
            if (file == null) continue;
            NBTTagCompound root = new NBTTagCompound();
            NBTTagCompound body = new NBTTagCompound();
            data.writeToNBT(body);
            root.func_74782_a("data", body);
            // A failed write throws in this stub, unlike Minecraft, which prints the stack trace
            // and goes on with the next entry.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(CompressedStreamTools.func_74798_a(root));
                data.setDirty(false);
            } catch (Exception failure) { throw new IllegalStateException("Cannot save " + file, failure); }
        }
    }
}
