package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Client jobs through ClientJobsCheck in its own JVM. The others have their tests elsewhere: the custom item
 * renderer, block and tile renderers, first-person thaumometer and particles in LegacyRenderingTest, key bindings in
 * WorldStartTest.clientKeyBindings, the wand's focus key in the wand audit probe of ClientProbesTest.
 */
class ClientJobsTest {
    private static String log;

    @BeforeAll
    static void run() throws Exception {
        var dir = Files.createTempDirectory("mfcl-client-jobs");
        log = GameRun.run(dir, ClientJobsCheck.class.getName(), dir.toString());
    }

    /** A legacy item's name, tooltip first line, metadata model property and original tint. */
    @Test
    void itemDisplay() {
        assertTrue(log.contains("JOB item-display PASS"), log);
    }

    /** TC4's notification objects are set; a research-complete popup and notifications show as HUD text. */
    @Test
    void researchNotifications() {
        assertTrue(log.contains("JOB research-notifications PASS"), log);
    }

    /** One press of the misc wand toggle flips the held wand once; a thaumometer is left as it is. */
    @Test
    void wandToggle() {
        assertTrue(log.contains("JOB wand-toggle PASS"), log);
    }

    /** Worn goggles put on after the legacy client player exists show a node's aspects; none without them. */
    @Test
    void gogglesOverlay() {
        assertTrue(log.contains("JOB goggles-overlay PASS"), log);
    }
}
