package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** J49-J52, J54, J55, J58: each client probe, started with the client start and its property, writes a passing proof. */
class ClientProbesTest {
    @ParameterizedTest
    @ValueSource(strings = {"biomes:biome", "device:device", "tooltip:tooltip", "api:api", "crafting:crafting", "scanner:scanner", "content:content"})
    void probePasses(String probe) throws Exception {
        Path mods = Path.of(System.getProperty("mfcl.legacyMods", "../stubs/legacy/target/mods")).toAbsolutePath();
        assumeTrue(Files.isDirectory(mods), "legacy stand-in jars are built");
        String[] names = probe.split(":");
        // Its own JVM and game directory: the legacy runtime and the probe's property are process-wide.
        Path dir = Files.createTempDirectory("mfcl-" + names[1]);
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmfcl.legacyMods=" + mods, "-Dmfcl.test." + names[0] + "=true", "-Dorg.lwjgl.util.NoChecks=true", "-cp", System.getProperty("java.class.path"),
                "net.minecraftforge.stub.Launcher", "--client", "--gameDir", dir.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("game.log").toFile()).start();
        boolean ended = process.waitFor(5, TimeUnit.MINUTES);
        if (!ended) process.destroyForcibly();
        assertTrue(ended, "client stopped");
        Path proof = dir.resolve("logs/mfcl/" + names[1] + "-smoke.json");
        assertTrue(Files.exists(proof) && Files.readString(proof).contains("\"status\": \"PASS\""),
                () -> Files.exists(proof) ? read(proof) : read(dir.resolve("game.log")));
    }

    private static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (java.io.IOException failure) {
            return failure.toString();
        }
    }
}
