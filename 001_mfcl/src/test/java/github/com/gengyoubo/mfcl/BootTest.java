/*
 * Starts BootCheck once in a separate JVM through GameRun.run, in a fresh temporary game
 * directory, and keeps its whole console output in a static field. Each test then only searches
 * that text for exact lines the check printed, so any change to those printed lines must be
 * matched here.
 */
package github.com.gengyoubo.mfcl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The boot jobs through the server start (BootCheck starts it in its own JVM). */
class BootTest {
    private static String log;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-boot");
        log = GameRun.run(dir, BootCheck.class.getName(), dir.toString());
    }

    @Test
    void bootsLegacyModsWithAdapters() {
        // Both adapters must report that they initialized, but only the codechicken adapter's
        // status map is matched in full.
        assertTrue(log.contains("MFCL adapter thaumcraft4 initialized: {") && log.contains("MFCL adapter codechicken initialized: {status=READY}"), log);
        assertTrue(log.contains("BOOT legacy-mods mods=true,true chest=true portal=true"), log);
    }

    @Test
    void thaumcraftAdapter() {
        assertTrue(log.contains("status=READY") && log.contains("dimensions=thaumcraft:outer_lands"), log);
        assertTrue(log.contains("BOOT thaumcraft-adapter biome=true outer=true setBiome=Legacy world binding has expired"), log);
    }

    @Test
    void codeChickenAdapter() {
        assertTrue(log.contains("BOOT codechicken-adapter obfuscated=true namespace=true"), log);
    }
}
