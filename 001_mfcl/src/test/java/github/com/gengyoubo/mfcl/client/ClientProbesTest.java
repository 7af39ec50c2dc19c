package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Each client probe, started with the client start and its property, writes a passing proof (two more jobs
 * run inside the book probe and the outer one). A proof name without ".json" means NAME-smoke.json.
 */
class ClientProbesTest {
    @ParameterizedTest
    @ValueSource(strings = {"biomes:biome", "device:device", "tooltip:tooltip", "api:api", "crafting:crafting", "scanner:scanner", "content:content",
        "wandAudit:wand-host-audit.json", "outer:outer-travel", "book:book", "logic:logic-1.7.10"})
    void probePasses(String probe) throws Exception {
        String[] names = probe.split(":");
        Path dir = Files.createTempDirectory("mfcl-" + names[0]);
        GameRun.run(dir, "-Dmfcl.test." + names[0] + "=true", "net.minecraftforge.stub.Launcher", "--client", "--gameDir", dir.toString());
        String proof = GameRun.proof(dir, names[1].endsWith(".json") ? names[1] : names[1] + "-smoke.json");
        assertTrue(proof.contains("\"status\": \"PASS\""), proof);
    }
}
