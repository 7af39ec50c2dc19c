package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Client jobs through ClientJobsCheck in its own JVM. The others have their tests elsewhere: J10's custom
 * renderer, J11, J34, J38 LegacyRenderingTest, J12 WorldStartTest.clientKeyBindings, J36's focus key the wand audit
 * probe in ClientProbesTest.
 */
class ClientJobsTest {
    private static String log;

    @BeforeAll
    static void run() throws Exception {
        var dir = Files.createTempDirectory("mfcl-client-jobs");
        log = GameRun.run(dir, ClientJobsCheck.class.getName(), dir.toString());
    }

    /** J10: a legacy item's name, tooltip first line, metadata model property and original tint. */
    @Test
    void itemDisplay() {
        assertTrue(log.contains("JOB J10 PASS"), log);
    }

    /** J32: TC4's notification objects are set; a research-complete popup and notifications show as HUD text. */
    @Test
    void researchNotifications() {
        assertTrue(log.contains("JOB J32 PASS"), log);
    }

    /** J36: one press of the misc wand toggle flips the held wand once; a thaumometer is left as it is. */
    @Test
    void wandToggle() {
        assertTrue(log.contains("JOB J36 PASS"), log);
    }

    /** J37: worn goggles put on after the legacy client player exists show a node's aspects; none without them. */
    @Test
    void gogglesOverlay() {
        assertTrue(log.contains("JOB J37 PASS"), log);
    }
}
