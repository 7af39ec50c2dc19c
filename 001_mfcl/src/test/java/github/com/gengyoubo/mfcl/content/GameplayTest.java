package github.com.gengyoubo.mfcl.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The gameplay jobs through the dedicated-server start: GameplayCheck plays them in its own JVM, one line a job. */
class GameplayTest {
    private static String log;

    @BeforeAll
    static void play() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-gameplay");
        log = GameRun.run(dir, GameplayCheck.class.getName(), dir.toString());
    }

    private static void passed(String job) { assertTrue(log.contains("JOB " + job + " PASS"), log); }

    @Test void useLegacyItems() { passed("use-items"); }
    @Test void useItemOnBlock() { passed("use-on-block"); }
    @Test void placeLegacyBlocks() { passed("place-block"); }
    @Test void wearLegacyArmour() { passed("wear-armour"); }
    @Test void activateLegacyBlocks() { passed("activate-block"); }
    @Test void deviceMenus() { passed("device-menu"); }
    @Test void itemGuiActions() { passed("item-gui-actions"); }
    @Test void blockBehaviour() { passed("block-behaviour"); }
    @Test void blockEntities() { passed("block-entity"); }
    @Test void automation() { passed("automation"); }

    /** Out-of-range metadata is not placed; a wand on a block it cannot convert changes nothing; failing tile logic pauses. */
    @Test void placementAndConversionRules() { passed("RULES"); }
}
