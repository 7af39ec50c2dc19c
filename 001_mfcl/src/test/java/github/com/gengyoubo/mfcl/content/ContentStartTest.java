package github.com.gengyoubo.mfcl.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The content jobs and legacy player chat through the server start (ContentStartCheck runs them in its own JVM, the player data restore on a restart). */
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
    void mirrorsLegacyBlocksAndItems() {
        passed("mirror-registries");
        assertTrue(log.contains("MFCL_CONTENT_REGISTRATION_PASS: blocks="), log);
    }

    @Test
    void generatesTheContentPack() {
        passed("content-pack");
    }

    @Test
    void remapsStaleMfclIds() {
        passed("remap-stale-ids");
        assertTrue(log.contains("MFCL remapped mfcl:thaumcraft_wandcasting to thaumcraft:wand_casting"), log);
    }

    @Test
    void fillsCreativeTabs() {
        passed("creative-tabs");
    }

    @Test
    void craftsAndSmeltsLegacyRecipesInHostMenus() {
        passed("legacy-recipes");
    }

    @Test
    void logsDiagnostics() {
        passed("diagnostics");
        assertTrue(log.contains("MFCL content barrier: ") && log.contains("MFCL missing mapping: item minecraft:hopper"), log);
        // A legacy mod whose constructor throws is named with its failure; the others still boot.
        assertTrue(log.contains("MFCL legacy failure in legacy construction of broken") && log.contains("broken constructor")
                && log.contains("MFCL legacy FML booted: [CodeChickenCore, Thaumcraft]"), log);
    }

    @Test
    void translatesVanillaBlocksAndItems() {
        passed("vanilla-translation");
    }

    @Test
    void representsHostOnlyBlocks() {
        passed("host-only-blocks");
    }

    @Test
    void restoresPlayerDataAtLogin() {
        passed("restore-player-data");
    }

    @Test
    void unreadableLegacyPlayerDataIsLoggedAndDoesNotBlockLogin() {
        passed("unreadable-player-data");
        assertTrue(log.contains("MFCL legacy player data restore failed for Bob"), log);
    }

    @Test
    void runsLegacyCommandsAtTheConsole() {
        passed("console-commands");
        assertTrue(log.contains("MFCL original server commands: [tc, thaum, thaumcraft]"), log);
    }

    @Test
    void legacyPlayerChatReachesItsPlayerFromItemUseAndTileTicks() {
        passed("CHAT");
    }
}
