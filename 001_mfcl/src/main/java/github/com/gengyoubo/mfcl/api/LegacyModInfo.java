package github.com.gengyoubo.mfcl.api;

/** One loaded legacy mod as its mcmod.info describes it. */
public record LegacyModInfo(String id, String name, String version) {
}
