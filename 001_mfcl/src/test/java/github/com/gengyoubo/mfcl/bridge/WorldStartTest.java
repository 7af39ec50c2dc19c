package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * World types through the start, each game in its own JVM (the launcher and the event bus are
 * process-wide): the Outer Lands acceptance probe of the mod, then the checks of WorldStartCheck.
 */
class WorldStartTest {
    private static String game(Path gameDir, String... arguments) throws Exception {
        Path mods = Path.of(System.getProperty("mfcl.legacyMods", "../stubs/legacy/target/mods")).toAbsolutePath();
        assumeTrue(Files.isDirectory(mods), "legacy stand-in jars are built");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmfcl.legacyMods=" + mods, "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(gameDir.resolve("game.log").toFile()).start();
        assertTrue(process.waitFor(8, TimeUnit.MINUTES), "game ended");
        return Files.readString(gameDir.resolve("game.log"), StandardCharsets.UTF_8);
    }

    /** J28-J30: maze, populated portal, teleporter arrival and labyrinth save; then the data after a restart. */
    @Test
    void outerLandsAcceptance() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-outer");
        for (String phase : List.of("outer-write", "outer-verify")) {
            String log = game(dir, "-Dmfcl.test.server=" + phase, "net.minecraftforge.stub.Launcher",
                    "--server", "--gameDir", dir.toString(), "--ticks", "6000");
            Path proof = dir.resolve("logs/mfcl/server-1.7.10-smoke-" + phase + ".json");
            assertTrue(Files.exists(proof) && Files.readString(proof).contains("\"PASS\""),
                    phase + " passed: " + (Files.exists(proof) ? Files.readString(proof) : log));
        }
    }

    @Test
    void serverWorldTypes() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-world");
        String log = game(dir, WorldStartCheck.class.getName(), "server", dir.toString());
        assertTrue(log.contains("WORLD_START_CHECK PASS"), log);
    }

    @Test
    void clientKeyBindings() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-keys");
        String log = game(dir, WorldStartCheck.class.getName(), "client", dir.toString());
        assertTrue(log.contains("WORLD_START_CHECK PASS"), log);
    }
}
