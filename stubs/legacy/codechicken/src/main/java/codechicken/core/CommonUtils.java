package codechicken.core;

import java.io.*;

/** Stand-in for CodeChickenCore: side, directory and namespace helpers other mods call. */
public class CommonUtils {
    static File configDir;
    static boolean client, obfuscated;

    public static boolean isClient() { return client; }
    public static boolean isObfuscated() { return obfuscated; }
}
