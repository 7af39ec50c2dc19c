package github.com.gengyoubo.mfcl.api;

/** A legacy item stack as a value: registry key, metadata, count and its NBT as SNBT ("" for none). */
public record LegacyStack(String key, int metadata, int count, String snbt) {
}
