package github.com.gengyoubo.mfcl.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J13-J22 through the dedicated-server start: GameplayCheck plays them in its own JVM, one line a job. */
class GameplayTest {
    private static String log;

    @BeforeAll
    static void play() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-gameplay");
        log = GameRun.run(dir, GameplayCheck.class.getName(), dir.toString());
    }

    private static void passed(String job) { assertTrue(log.contains("JOB " + job + " PASS"), log); }

    @Test void useLegacyItems() { passed("J13"); }
    @Test void useItemOnBlock() { passed("J14"); }
    @Test void placeLegacyBlocks() { passed("J15"); }
    @Test void wearLegacyArmour() { passed("J16"); }
    @Test void activateLegacyBlocks() { passed("J17"); }
    @Test void deviceMenus() { passed("J18"); }
    @Test void itemGuiActions() { passed("J19"); }
    @Test void blockBehaviour() { passed("J20"); }
    @Test void blockEntities() { passed("J21"); }
    @Test void automation() { passed("J22"); }

    /** Out-of-range metadata is not placed; a wand on a block it cannot convert changes nothing; failing tile logic pauses. */
    @Test void placementAndConversionRules() { passed("RULES"); }
}
