package github.com.gengyoubo.mfcl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1-J3 through the server start (BootCheck starts it in its own JVM). */
class BootTest {
    private static String log;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-boot");
        log = GameRun.run(dir, BootCheck.class.getName(), dir.toString());
    }

    @Test
    void j1BootsLegacyModsWithAdapters() {
        assertTrue(log.contains("MFCL adapter thaumcraft4 initialized: {") && log.contains("MFCL adapter codechicken initialized: {status=READY}"), log);
        assertTrue(log.contains("BOOT J1 mods=true,true chest=true portal=true"), log);
    }

    @Test
    void j2ThaumcraftAdapter() {
        assertTrue(log.contains("status=READY") && log.contains("dimensions=thaumcraft:outer_lands"), log);
        assertTrue(log.contains("BOOT J2 biome=true outer=true setBiome=Legacy world binding has expired"), log);
    }

    @Test
    void j3CodeChickenAdapter() {
        assertTrue(log.contains("BOOT J3 obfuscated=true namespace=true"), log);
    }
}
