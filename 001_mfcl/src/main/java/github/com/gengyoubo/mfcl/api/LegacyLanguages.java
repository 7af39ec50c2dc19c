package github.com.gengyoubo.mfcl.api;

import java.util.Map;
import java.util.Set;

/** The legacy translation tables: add missing entries, replace entries, list untranslated keys. */
public interface LegacyLanguages {
    void supplement(String language, Map<String, String> values);

    void override(String language, Map<String, String> values);

    Set<String> missingKeys(String language);
}
