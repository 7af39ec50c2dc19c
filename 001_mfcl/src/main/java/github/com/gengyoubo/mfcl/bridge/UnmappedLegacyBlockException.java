package github.com.gengyoubo.mfcl.bridge;

/** A host block state that has no legacy block to stand for it. */
public final class UnmappedLegacyBlockException extends RuntimeException {
    public UnmappedLegacyBlockException(String message) {
        super(message);
    }

    /** The first one in the cause chain (suppressed causes are not searched), or null. */
    public static UnmappedLegacyBlockException find(Throwable failure) {
        for (Throwable cause = failure; cause != null; cause = cause.getCause()) {
            if (cause instanceof UnmappedLegacyBlockException unmapped) return unmapped;
            if (cause.getCause() == cause) break;
        }
        return null;
    }
}
