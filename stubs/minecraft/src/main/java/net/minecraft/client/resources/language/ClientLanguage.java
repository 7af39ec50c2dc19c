package net.minecraft.client.resources.language;

import com.google.gson.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import net.minecraft.locale.*;
import net.minecraft.server.packs.*;
import net.minecraft.server.packs.resources.*;

/** Stand-in for Minecraft 1.20.1's client language: assets/NS/lang/CODE.json from every pack, later packs win. */
public final class ClientLanguage {
    private ClientLanguage() {}
    public static Language m_264420_(ResourceManager manager, List<String> codes) {
        Map<String, String> table = new HashMap<>();
        for (String code : codes) {
            manager.m_7536_().forEach(pack -> {
                // Only directory-backed packs are read here; vanilla reads every pack's language
                // files through the resource manager.
                if (!(pack instanceof PathPackResources path)) return;
                Path assets = path.root().resolve("assets");
                if (!Files.isDirectory(assets)) return;
                // A file that cannot be read throws here, whereas vanilla logs it and skips that
                // file.
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path namespace : namespaces.sorted().toList()) {
                        Path file = namespace.resolve("lang").resolve(code + ".json");
                        if (!Files.isRegularFile(file)) continue;
                        JsonObject object = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                            table.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                } catch (IOException failure) { throw new IllegalStateException("Cannot read language files of " + path.root(), failure); }
            });
        }
        return Language.of(table);
    }
}
