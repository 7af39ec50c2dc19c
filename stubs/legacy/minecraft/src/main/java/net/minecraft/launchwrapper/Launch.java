package net.minecraft.launchwrapper;

import java.util.*;

/** Stand-in for LaunchWrapper as bundled with Minecraft 1.7.10: the shared blackboard (names here are SRG, so not deobfuscated). */
public class Launch {
    public static final Map<String, Object> blackboard = new HashMap<>(Map.of("fml.deobfuscatedEnvironment", false));
}
