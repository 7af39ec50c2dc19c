package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * World types through the start, each game in its own JVM (the launcher and the event bus are
 * process-wide): the server self-checks of the mod, then the checks of WorldStartCheck.
 */
class WorldStartTest {
    /**
     * Each server self-check writes, then verifies after a restart on the same game dir: the plain one
     * (hungry chest and its items) and the outer one (maze, populated portal, teleporter arrival and labyrinth save).
     */
    @ParameterizedTest
    @ValueSource(strings = {"", "outer-"})
    void serverSmokeWriteThenVerify(String kind) throws Exception {
        Path dir = Files.createTempDirectory("mfcl-" + kind + "smoke");
        for (String phase : List.of(kind + "write", kind + "verify")) {
            GameRun.run(dir, "-Dmfcl.test.server=" + phase, "net.minecraftforge.stub.Launcher",
                    "--server", "--gameDir", dir.toString(), "--ticks", "6000");
            String proof = GameRun.proof(dir, "server-1.7.10-smoke-" + phase + ".json");
            assertTrue(proof.contains("\"PASS\""), phase + " passed: " + proof);
        }
    }

    @Test
    void serverWorldTypes() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-world");
        String log = GameRun.run(dir, WorldStartCheck.class.getName(), "server", dir.toString());
        assertTrue(log.contains("WORLD_START_CHECK PASS"), log);
    }

    @Test
    void clientKeyBindings() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-keys");
        String log = GameRun.run(dir, WorldStartCheck.class.getName(), "client", dir.toString());
        assertTrue(log.contains("WORLD_START_CHECK PASS"), log);
    }
}
