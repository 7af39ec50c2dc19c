package github.com.gengyoubo.mfcl.content;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.MissingMappingsEvent;

/** Turns legacy registry keys into host ids, rejects keys that cannot be mirrored, and remaps stale mfcl ids. */
final class LegacyRegistryIds {
    private LegacyRegistryIds() {
    }

    /**
     * The legacy namespace is kept, so "Thaumcraft:ItemThaumometer" becomes
     * thaumcraft:item_thaumometer. A key without a namespace belongs to minecraft, as in 1.7.10.
     */
    static ResourceLocation id(String legacyKey) {
        int colon = legacyKey.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : legacyKey.substring(0, colon);
        return ResourceLocation.fromNamespaceAndPath(clean(namespace, false),
            clean(legacyKey.substring(colon + 1), true));
    }

    /**
     * Camel case gets an underscore at each lower-to-upper step, then everything is lower-cased
     * and any character a host id refuses becomes an underscore.
     */
    private static String clean(String text, boolean path) {
        StringBuilder out = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isUpperCase(c) && i > 0
                    && (Character.isLowerCase(text.charAt(i - 1)) || Character.isDigit(text.charAt(i - 1))))
                out.append('_');
            char lower = Character.toLowerCase(c);
            boolean allowed = lower >= 'a' && lower <= 'z' || lower >= '0' && lower <= '9'
                || lower == '_' || lower == '-' || lower == '.' || path && lower == '/';
            out.append(allowed ? lower : '_');
        }
        return out.toString();
    }

    /**
     * Throws for blank or repeated keys and for two keys that would share one host id, since the
     * second registration would otherwise replace the first.
     */
    static void validate(List<String> legacyKeys) {
        Map<ResourceLocation, String> seen = new HashMap<>();
        for (String key : legacyKeys) {
            if (key == null || key.isBlank() || key.endsWith(":"))
                throw new IllegalArgumentException("Legacy registry key cannot be mirrored: '" + key + "'");
            String previous = seen.put(id(key), key);
            if (previous != null) throw new IllegalArgumentException(previous.equals(key)
                ? "Legacy registry key declared twice: " + key
                : "Legacy keys " + previous + " and " + key + " share host id " + id(key));
        }
    }

    /**
     * A missing mfcl id is remapped when exactly one registered key reads the same once case,
     * namespace separators and underscores are ignored; this covers ids written by earlier
     * encodings. Anything else stays missing and is logged.
     */
    static <T> void remap(List<MissingMappingsEvent.Mapping<T>> missing, Map<String, T> registeredByLegacyKey) {
        for (MissingMappingsEvent.Mapping<T> mapping : missing) {
            String wanted = loose(mapping.getKey().m_135815_());
            List<String> matches = new ArrayList<>();
            for (String key : registeredByLegacyKey.keySet())
                if (loose(key).equals(wanted) || loose(id(key).m_135815_()).equals(wanted))
                    matches.add(key);
            if (matches.size() == 1) {
                mapping.remap(registeredByLegacyKey.get(matches.get(0)));
                LogUtils.getLogger().info("MFCL remapped {} to {}", mapping.getKey(), id(matches.get(0)));
            } else {
                // Left unmapped, the host applies its default handling for a missing id.
                LogUtils.getLogger().warn("MFCL cannot remap {}: {} candidates", mapping.getKey(), matches.size());
            }
        }
    }

    private static String loose(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
