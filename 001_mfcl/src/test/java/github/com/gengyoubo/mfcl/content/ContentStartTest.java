package github.com.gengyoubo.mfcl.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J4-J9, J24, J26, J31, J35 and legacy player chat through the server start (ContentStartCheck runs them in its own JVM, J31 on a restart). */
class ContentStartTest {
    private static String log;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-content");
        log = GameRun.run(dir, ContentStartCheck.class.getName(), dir.toString());
        // Alice stays online until the first game stops and saves her; the second start restores her.
        log += GameRun.run(dir, ContentStartCheck.class.getName(), dir.toString(), "restart");
    }

    private static void passed(String job) {
        assertTrue(log.contains("JOB " + job + " PASS"), log);
    }

    @Test
    void j4MirrorsLegacyBlocksAndItems() {
        passed("J4");
        assertTrue(log.contains("MFCL_CONTENT_REGISTRATION_PASS: blocks="), log);
    }

    @Test
    void j5GeneratesTheContentPack() {
        passed("J5");
    }

    @Test
    void j6RemapsStaleMfclIds() {
        passed("J6");
        assertTrue(log.contains("MFCL remapped mfcl:thaumcraft_wandcasting to thaumcraft:wand_casting"), log);
    }

    @Test
    void j7FillsCreativeTabs() {
        passed("J7");
    }

    @Test
    void j8CraftsAndSmeltsLegacyRecipesInHostMenus() {
        passed("J8");
    }

    @Test
    void j9LogsDiagnostics() {
        passed("J9");
        assertTrue(log.contains("MFCL content barrier: ") && log.contains("MFCL missing mapping: item minecraft:hopper"), log);
        // A legacy mod whose constructor throws is named with its failure; the others still boot.
        assertTrue(log.contains("MFCL legacy failure in legacy construction of broken") && log.contains("broken constructor")
                && log.contains("MFCL legacy FML booted: [CodeChickenCore, Thaumcraft]"), log);
    }

    @Test
    void j24TranslatesVanillaBlocksAndItems() {
        passed("J24");
    }

    @Test
    void j26RepresentsHostOnlyBlocks() {
        passed("J26");
    }

    @Test
    void j31RestoresPlayerDataAtLogin() {
        passed("J31");
    }

    @Test
    void unreadableLegacyPlayerDataIsLoggedAndDoesNotBlockLogin() {
        passed("J31-corrupt");
        assertTrue(log.contains("MFCL legacy player data restore failed for Bob"), log);
    }

    @Test
    void j35RunsLegacyCommandsAtTheConsole() {
        passed("J35");
        assertTrue(log.contains("MFCL original server commands: [tc, thaum, thaumcraft]"), log);
    }

    @Test
    void legacyPlayerChatReachesItsPlayerFromItemUseAndTileTicks() {
        passed("CHAT");
    }
}
