package github.com.gengyoubo.mfcl;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

/**
 * Runs the README start (or a check program that starts the launcher itself) in its own JVM, since
 * the launcher, the event buses and the legacy runtime are process-wide, and reads what it left.
 */
public final class GameRun {
    private GameRun() {
    }

    /** Runs java with the legacy stand-in jars and the test class path; arguments name the main class and its own. */
    public static String run(Path gameDir, String... arguments) throws Exception {
        Path mods = Path.of(System.getProperty("mfcl.legacyMods", "../stubs/legacy/target/mods")).toAbsolutePath();
        assumeTrue(Files.isDirectory(mods), "legacy stand-in jars are built");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmfcl.legacyMods=" + mods, "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(arguments));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(gameDir.resolve("game.log").toFile()).start();
        boolean ended = process.waitFor(8, TimeUnit.MINUTES);
        if (!ended) process.destroyForcibly();
        assertTrue(ended, "game ended");
        return read(gameDir.resolve("game.log"));
    }

    /** The proof JSON a probe wrote under logs/mfcl, or the game log when there is none. */
    public static String proof(Path gameDir, String name) {
        Path proof = gameDir.resolve("logs/mfcl/" + name);
        return Files.exists(proof) ? read(proof) : "no proof " + name + "\n" + read(gameDir.resolve("game.log"));
    }

    public static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException failure) {
            return failure.toString();
        }
    }

    /** For check programs: runs work on the server thread and waits for it. */
    public static <T> T onServer(MinecraftServer server, Callable<T> work) {
        return server.m_18691_(() -> {
            try {
                return work.call();
            } catch (Exception failure) {
                throw new IllegalStateException(failure);
            }
        }).join();
    }

    /** A job of a check program; a thrown failure fails it. */
    public interface Job {
        void run() throws Exception;
    }

    /** Runs one job and prints "JOB id PASS", or "JOB id FAIL reason" after its trace, so one failure hides no other. */
    public static void job(String id, Job job) {
        try {
            job.run();
            System.out.println("JOB " + id + " PASS");
        } catch (Throwable failure) {
            failure.printStackTrace(System.out);
            System.out.println("JOB " + id + " FAIL " + failure);
        }
    }

    public static void check(boolean holds, String what) {
        if (!holds) throw new AssertionError(what);
    }
}
