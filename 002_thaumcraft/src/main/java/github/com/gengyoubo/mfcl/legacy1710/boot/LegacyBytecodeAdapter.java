package github.com.gengyoubo.mfcl.legacy1710.boot;

/** Rewrites the bytes of the legacy classes it targets while the legacy loader defines them. */
public interface LegacyBytecodeAdapter {
    boolean targets(String className);

    byte[] adapt(String className, byte[] bytes);
}
