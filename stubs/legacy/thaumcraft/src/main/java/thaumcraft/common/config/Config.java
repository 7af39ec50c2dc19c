package thaumcraft.common.config;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;

/** Stand-in for Thaumcraft 4: ids and weights, read from and written back to the mod's config file (key=value). */
public class Config {
    public static int dimensionOuterId = -42;
    public static int biomeTaintID = 192, biomeMagicalForestID = 193, biomeEerieID = 194, biomeEldritchID = 195;
    public static int biomeMagicalForestWeight = 5, biomeTaintWeight = 2;

    /**
     * Keeps only these few ints as plain key=value lines, unlike Thaumcraft, which reads its many
     * options through Forge's Configuration class.
     */
    public static void load(File file) {
        try {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath())) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !line.startsWith("#")) Config.class.getField(line.substring(0, eq).trim()).setInt(null, Integer.parseInt(line.substring(eq + 1).trim()));
                }
            }
            List<String> lines = new ArrayList<>();
            for (Field field : Config.class.getFields()) lines.add(field.getName() + "=" + field.getInt(null));
            Files.write(file.toPath(), lines);
        } catch (IOException | ReflectiveOperationException | NumberFormatException failure) {
            throw new IllegalStateException("Cannot read Thaumcraft config " + file, failure);
        }
    }
}
