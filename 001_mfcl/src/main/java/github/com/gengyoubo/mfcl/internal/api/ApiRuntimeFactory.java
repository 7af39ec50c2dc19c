/*
 * Builds a LegacyApiRuntime over the legacy services and then hooks host-side content into it.
 * create supplies registry lookups and stack conversion through a Values object that reaches the
 * legacy Item and Block registries by reflection through services.loader(), then installs language
 * operations backed by the item service. installHostMappings takes an already created runtime plus
 * a ModernContentBridge and adds representation lookups, a host block resolver, player access and
 * two value mappings. Most delegations run inside runtime.call with an operation tag and the id or
 * language as subject, and borrowed objects are paired with a supplier that reports whether they
 * are still valid.
 */
package github.com.gengyoubo.mfcl.internal.api;

import github.com.gengyoubo.mfcl.api.LegacyHostRepresentations;
import github.com.gengyoubo.mfcl.api.LegacyLanguages;
import github.com.gengyoubo.mfcl.api.LegacyObject;
import github.com.gengyoubo.mfcl.api.LegacyRuntime;
import github.com.gengyoubo.mfcl.api.LegacyStack;
import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.HostRepresentations;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Builds the developer API runtime on top of the legacy services; registry queries go to the
 * live legacy Item/Block registries through the legacy class loader.
 */
public final class ApiRuntimeFactory {
    private ApiRuntimeFactory() {}

    /**
     * The runtime is built before the language object, which is why each anonymous method can
     * capture it and route its work through runtime.call under a LANGUAGE_ tag with the language
     * as subject.
     */
    public static LegacyApiRuntime create(LegacyServices services, Set<String> mods) {
        LegacyApiRuntime runtime = createRuntime(services, mods);
        runtime.installLanguages(new LegacyLanguages() {
            @Override
            public void supplement(String language, Map<String, String> values) {
                // The callable must return a value, so supplement and override return null after
                // delegating.
                runtime.call("LANGUAGE_SUPPLEMENT", language, () -> { services.items().supplement(language, values); return null; });
            }

            @Override
            public void override(String language, Map<String, String> values) {
                runtime.call("LANGUAGE_OVERRIDE", language, () -> { services.items().override(language, values); return null; });
            }

            @Override
            public Set<String> missingKeys(String language) {
                return runtime.call("LANGUAGE_MISSING_KEYS", language, () -> services.items().missingKeys(language));
            }
        });
        return runtime;
    }

    private static LegacyApiRuntime createRuntime(LegacyServices services, Set<String> mods) {
        return new LegacyApiRuntime(services.loader(), services.items()::inLegacy,
                new LegacyApiRuntime.Values() {
            // Any kind other than ITEM is mapped to the Block owner and field; the static field is
            // read on every call, so lookups always see the registry as it is now.
            private Object registry(LegacyRuntime.Registry kind) throws Exception {
                String owner = kind == LegacyRuntime.Registry.ITEM ? "net.minecraft.item.Item" : "net.minecraft.block.Block";
                String field = kind == LegacyRuntime.Registry.ITEM ? "field_150901_e" : "field_149771_c";
                return services.loader().loadClass(owner).getField(field).get(null);
            }
            @Override public Set<String> keys(LegacyRuntime.Registry kind) throws Exception {
                Object registry = registry(kind);
                // The live key set is copied into a TreeSet of strings, giving callers a sorted
                // set of ids that is separate from the registry's own collection.
                Set<?> live = (Set<?>) registry.getClass().getMethod("func_148742_b").invoke(registry);
                TreeSet<String> result = new TreeSet<>();
                live.forEach(key -> result.add(key.toString()));
                return result;
            }
            @Override public Object find(LegacyRuntime.Registry kind, String id) throws Exception {
                // Unknown ids return null without calling the lookup method; note that each find
                // rebuilds the full key set and resolves the registry twice.
                if (!keys(kind).contains(id)) return null;
                Object registry = registry(kind);
                return registry.getClass().getMethod("func_82594_a", String.class)
                        .invoke(registry, id);
            }
            @Override public Object stack(LegacyStack value) throws Exception {
                // The stack is materialized with empty display text.
                return services.items().materialize(new LegacyClientData.Stack(value.key(),
                        value.metadata(), value.count(), "", value.snbt()));
            }
            // The reverse of stack: the snapshot's display text is dropped and its tag becomes the
            // API stack's SNBT field.
            @Override public LegacyStack snapshot(Object rawStack) throws Exception {
                LegacyClientData.Stack value = services.items().snapshot(rawStack);
                return new LegacyStack(value.key(), value.metadata(), value.count(), value.tag());
            }
        }, mods);
    }

    public static void installHostMappings(LegacyApiRuntime runtime, ModernContentBridge content) {
        LegacyServices services = content.services();
        HostRepresentations representations = content.hostRepresentations();
        runtime.installHostRepresentations(new LegacyHostRepresentations() {
            @Override public LegacyStack item(String id) {
                return runtime.call("HOST_REPRESENTATION", id, () -> representations.item(id));
            }
            @Override public LegacyStack block(String id) {
                return runtime.call("HOST_REPRESENTATION", id, () -> representations.block(id));
            }
            @Override public String entity(String id) {
                return runtime.call("HOST_REPRESENTATION", id, () -> representations.entity(id));
            }
        });
        runtime.installHostBlocks((id, metadata) -> {
            // Metadata must lie in 0..15, so for example 16 or -1 throws before the content bridge
            // is asked.
            if (metadata < 0 || metadata > 15)
                throw new IllegalArgumentException("Legacy block metadata outside 0..15");
            try {
                return content.modernBlock(new HostWorldAccess.Block(id, metadata));
            } catch (UnsupportedOperationException missingContent) {
                return null;
            }
        });
        runtime.installPlayerAccess(new LegacyApiRuntime.PlayerAccess() {
            @Override public <T> T run(Object rawPlayer, Function<LegacyObject, T> action) {
                // Anything that is not a ServerPlayer, or whose f_8924_.m_18695_() check fails, is
                // rejected with the rule stated in the message.
                if (!(rawPlayer instanceof ServerPlayer player)
                        || !player.f_8924_.m_18695_())
                    throw new IllegalArgumentException(
                            "withPlayer requires a ServerPlayer on its owning server thread");
                // This flag is the validity supplier of the borrowed player wrapper; clearing it
                // in finally makes any LegacyObject kept by action report invalid once run returns
                // or throws.
                AtomicBoolean active = new AtomicBoolean(true);
                try {
                    return content.withApiPlayer(player, host ->
                            action.apply(runtime.borrowed(host, active::get)));
                } finally {
                    active.set(false);
                }
            }
        });
        // Import returns null when host.m_41619_() is true, otherwise converts host.m_41777_() to
        // a gameplay stack, materializes it as a legacy object and wraps it as a reference; export
        // snapshots the raw legacy value and converts it back to a host stack.
        runtime.mappings().register("mfcl:item_stack", ItemStack.class, host -> runtime.call(
                "MAPPING_IMPORT", "mfcl:item_stack", () -> {
                    if (host.m_41619_()) return null;
                    return runtime.reference(services.items().materialize(content.gameplayStack(host.m_41777_())));
                }),
                value -> runtime.call("MAPPING_EXPORT", "mfcl:item_stack",
                        () -> content.gameplayStack(services.items().snapshot(
                                runtime.raw(value))).m_41777_()));
        // The borrowed world stays valid only while the host Level is still bound to the same legacy world.
        runtime.mappings().register("mfcl:world", Level.class, host -> {
            // The bound world is captured once at import; the supplier looks the binding up again
            // on every check and compares by identity.
            Object world = services.worlds().findBound(host);
            return runtime.borrowed(world, () -> services.worlds().findBound(host) == world);
        }, value -> (Level) services.worlds().host(runtime.raw(value)));
    }
}
