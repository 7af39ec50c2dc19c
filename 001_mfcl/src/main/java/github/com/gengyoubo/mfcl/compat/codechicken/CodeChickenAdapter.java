/*
 * Activates only when CodeChickenCore is among the loaded legacy mods. Before boot it registers
 * one bytecode adapter, named as a class-name string, against the legacy class loader. On
 * initialize it uses none of the services and reports a fixed READY status.
 */
package github.com.gengyoubo.mfcl.compat.codechicken;

import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.util.Map;
import java.util.Set;

public final class CodeChickenAdapter implements LegacyModAdapter {
    @Override
    public String id() {
        return "codechicken";
    }

    @Override
    public boolean supports(Set<String> loadedLegacyMods) {
        return loadedLegacyMods.contains("CodeChickenCore");
    }

    @Override
    public void beforeBoot(ClassLoader legacyLoader) throws Exception {
        LegacyModAdapter.registerBytecodeAdapters(
                legacyLoader,
                "github.com.gengyoubo.mfcl.legacy1710.compat.codechicken.CodeChickenNamespaceAdapter"
        );
    }

    @Override
    public Map<String, Object> initialize(LegacyServices services) {
        return Map.of("status", "READY");
    }
}
