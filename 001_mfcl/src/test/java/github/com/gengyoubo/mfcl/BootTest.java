package github.com.gengyoubo.mfcl;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1-J3 through the server start (BootCheck in its own JVM: the legacy runtime is process-wide). */
class BootTest {
    private static String log;

    @BeforeAll
    static void start() throws Exception {
        Path mods = Path.of(System.getProperty("mfcl.legacyMods", "../stubs/legacy/target/mods")).toAbsolutePath();
        assumeTrue(Files.isDirectory(mods), "legacy stand-in jars are built");
        Path dir = Files.createTempDirectory("mfcl-boot");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmfcl.legacyMods=" + mods, "-cp", System.getProperty("java.class.path"),
                BootCheck.class.getName(), dir.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("game.log").toFile()).start();
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), "server start ended");
        log = Files.readString(dir.resolve("game.log"), StandardCharsets.UTF_8);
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
