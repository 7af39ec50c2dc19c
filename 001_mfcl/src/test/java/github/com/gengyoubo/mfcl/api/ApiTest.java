package github.com.gengyoubo.mfcl.api;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The API jobs through the server start as another mod uses the developer API (ApiCheck runs them in its own JVM). */
class ApiTest {
    private static String log;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-api");
        log = GameRun.run(dir, ApiCheck.class.getName(), dir.toString());
    }

    @ParameterizedTest
    @ValueSource(strings = {"ready-callbacks", "loaded-mods", "legacy-resources", "registries-and-stacks", "language-supplement",
        "host-representations", "host-blocks", "player-action", "stack-mappings"})
    void job(String job) {
        assertTrue(log.contains("JOB " + job + " PASS"), log);
    }

    /** Ready callbacks, host arguments, a failed player action, one open runtime at a time. */
    @ParameterizedTest
    @ValueSource(strings = {"ready-failure-noted", "host-arguments", "failed-player-action", "single-open-runtime"})
    void rule(String rule) {
        assertTrue(log.contains("RULE " + rule + " PASS"), log);
    }
}
