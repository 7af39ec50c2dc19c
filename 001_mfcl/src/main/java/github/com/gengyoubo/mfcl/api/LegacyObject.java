package github.com.gengyoubo.mfcl.api;

/** An opaque handle to a raw legacy object; LegacyRuntime.raw unwraps it while it is still valid. */
public interface LegacyObject {
}
