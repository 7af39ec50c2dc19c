package net.minecraft.world.item.crafting;

import com.google.gson.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: the loaded recipes, found by type and container contents. */
public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();
    public synchronized Collection<Recipe<?>> m_44051_() { return List.copyOf(byId.values()); }
    public synchronized void read(Path data) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                Path at = data.relativize(file);
                if (at.getNameCount() < 3 || !at.getName(1).toString().equals("recipes")) continue;
                String path = at.subpath(2, at.getNameCount()).toString().replace('\\', '/');
                ResourceLocation id = new ResourceLocation(at.getName(0).toString(), path.substring(0, path.length() - 5));
                // Bad JSON or a missing type throws out of read, ending the load; Minecraft logs
                // such a recipe and skips it.
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_7745_(ResourceLocation.parse(json.get("type").getAsString()));
                if (serializer != null) byId.put(id, serializer.m_6729_(id, json));
            }
        }
    }
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> recipe : m_44051_()) {
            if (recipe.m_6671_() == type && ((T) recipe).m_5818_(container, level)) { return Optional.of((T) recipe); }
        }
        return Optional.empty();
    }
}
