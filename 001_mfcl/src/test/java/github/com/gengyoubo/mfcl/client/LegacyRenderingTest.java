package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import github.com.gengyoubo.mfcl.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rendering jobs through the client start (RenderingCheck starts it in its own JVM). */
class LegacyRenderingTest {
    private static String log;

    @BeforeAll
    static void start() throws Exception {
        Path dir = Files.createTempDirectory("mfcl-render");
        log = GameRun.run(dir, RenderingCheck.class.getName(), dir.toString());
    }

    /** The jar's ISBRH draws body and lid (12 faces) with its own icon into the wrapped model. */
    @Test
    void blockRendererBecomesModelQuads() {
        assertTrue(log.contains("RENDER block-renderer supported=true vertices=48 icon=thaumcraft:jar_side model=true quads=12"), log);
    }

    /** A node with fire draws one quad with its own texture and fire's colour (0xFF5A01). */
    @Test
    void tileRendererReachesHostBuffers() {
        assertTrue(log.matches("(?s).*RENDER tile-renderer primitives=1 texture=[^ ]*nodes[^ ]* vertices=4 green=90\\R.*"), log);
    }

    @Test
    void customItemDrawsCapturedGeometry() {
        assertTrue(log.contains("RENDER custom-item custom=true vertices=48 fitted=true tagged=48"), log);
    }

    /** The catalog wand, then crafted, charged and untagged wands: each draws in inventory, hand and ground. */
    @Test
    void everyWandDrawsInEveryView() {
        assertTrue(log.matches("(?s).*RENDER wand-views vertices=\\[[1-9]\\d*(, [1-9]\\d*){14}] blue=\\[255, 255, 255, 255, (?!255)\\d+]\\R.*"), log);
    }

    /** The live view aimed at a mapped block; nothing when the scanner declines an unmapped one. */
    @Test
    void thaumometerDrawsLiveInFirstPerson() {
        assertTrue(log.matches("(?s).*RENDER first-person-thaumometer mapped=[1-9]\\d* bedrock=0\\R.*"), log);
    }

    @Test
    void particlesReplayAfterHostParticles() {
        assertTrue(log.contains("RENDER legacy-particles vertices=4"), log);
    }
}
