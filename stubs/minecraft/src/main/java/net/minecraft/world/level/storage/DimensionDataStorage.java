package net.minecraft.world.level.storage;

import com.mojang.brigadier.exceptions.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.*;
import net.minecraft.nbt.*;
import net.minecraft.world.level.saveddata.*;

/** Stand-in for Minecraft 1.20.1: named SavedData of a level, kept as SNBT files "<name>.dat" in its data folder. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new HashMap<>();
    public DimensionDataStorage(Path folder) { this.folder = folder; }
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = folder.resolve(name + ".dat");
            try {
                data = Files.isRegularFile(file) ? load.apply(TagParser.m_129359_(Files.readString(file)).m_128469_("data")) : factory.get();
            } catch (IOException | CommandSyntaxException failure) {
                // A file that cannot be read or parsed throws here; Minecraft logs the error and
                // falls back to the factory.
                throw new IllegalStateException("Cannot read saved data " + file, failure);
            }
            cache.put(name, data);
        }
        return (T) data;
    }
    public synchronized void m_78151_() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().m_77764_()) {
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", entry.getValue().m_7176_(new CompoundTag()));
                try {
                    Files.createDirectories(folder);
                    Files.writeString(folder.resolve(entry.getKey() + ".dat"), root.toString());
                } catch (IOException failure) { throw new UncheckedIOException(failure); }
                entry.getValue().m_77760_(false);
            }
        }
    }
}
