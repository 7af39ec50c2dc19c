package github.com.gengyoubo.mfcl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.api.LegacyModInfo;
import github.com.gengyoubo.mfcl.bridge.LegacyDiagnostics;
import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyNetworkAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.client.ClientContainerBridge;
import github.com.gengyoubo.mfcl.client.ClientContentBridge;
import github.com.gengyoubo.mfcl.client.ClientWorldBridge;
import github.com.gengyoubo.mfcl.client.LegacyKeyMappings;
import github.com.gengyoubo.mfcl.compat.codechicken.CodeChickenAdapter;
import github.com.gengyoubo.mfcl.compat.thaumcraft.ThaumcraftAdapter;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;
import github.com.gengyoubo.mfcl.content.ServerHostSmokeProbe;
import github.com.gengyoubo.mfcl.internal.api.ApiRuntimeFactory;
import github.com.gengyoubo.mfcl.internal.api.ApiRuntimeProvider;
import github.com.gengyoubo.mfcl.internal.api.LegacyApiRuntime;
import github.com.gengyoubo.mfcl.legacy1710.boot.LegacyClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * The MFCL mod. Its constructor is the one place where the legacy runtime starts and is joined to
 * the host, in the order the parts need each other.
 */
@Mod("mfcl")
public final class Mfcl {
    private static final Logger LOGGER = LogUtils.getLogger();

    public Mfcl() throws Exception {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        Path gameDirectory = FMLPaths.GAMEDIR.get();
        boolean client = FMLEnvironment.dist.isClient();
        Path folder = Path.of(System.getProperty("mfcl.legacyMods",
                gameDirectory.resolve("mods/1.7.10").toString()));
        Map<String, LegacyModInfo> mods = legacyMods(folder);
        LOGGER.info("MFCL legacy mods in {}: {}", folder, mods.keySet());
        LegacyClassLoader legacy = LegacyClassLoader.open(folder, Mfcl.class.getClassLoader());
        // Legacy packet sends and GUI opens must reach the bridge for every mod, not one adapter's.
        LegacyModAdapter.registerBytecodeAdapters(legacy, LegacyNetworkAdapter.class.getName());
        List<LegacyModAdapter> adapters = new ArrayList<>();
        for (LegacyModAdapter adapter : List.of(new ThaumcraftAdapter(), new CodeChickenAdapter()))
            if (adapter.supports(mods.keySet())) adapters.add(adapter);
        // Bytecode adapters only act on classes defined after they are registered, so every
        // beforeBoot runs before the first legacy mod class is loaded by the boot below.
        for (LegacyModAdapter adapter : adapters) adapter.beforeBoot(legacy);
        boot(legacy, gameDirectory, client, mods.keySet());
        LegacyServices services = new LegacyServices(legacy, gameDirectory);
        // initialize registers biomes, dimensions and player hooks that the content bridge turns
        // into registrations and data packs, so it must come first.
        for (LegacyModAdapter adapter : adapters)
            LOGGER.info("MFCL adapter {} initialized: {}", adapter.id(), adapter.initialize(services));
        ModernContentBridge bridge = ModernContentBridge.install(services, modBus);
        LegacyApiRuntime api = ApiRuntimeFactory.create(services, mods.keySet());
        ApiRuntimeFactory.installHostMappings(api, bridge);
        ApiRuntimeProvider.installMods(mods);
        ApiRuntimeProvider.installResources(services.loader());
        ApiRuntimeProvider.publish(api);
        String phase = System.getProperty("mfcl.test.server");
        if (phase != null) ServerHostSmokeProbe.install(bridge, phase);
        if (client) Client.install(services, bridge, modBus, adapters);
    }

    /** Kept apart so that a dedicated server never links the client classes. */
    private static final class Client {
        static void install(LegacyServices services, ModernContentBridge bridge, IEventBus modBus,
                List<LegacyModAdapter> adapters) {
            ClientWorldBridge.install(services);
            LegacyKeyMappings.install(services, modBus);
            ClientContainerBridge.install(bridge);
            ClientContentBridge.install(bridge, modBus);
            // Adapter client hooks read the installed content bridge and the adapter's services.
            for (LegacyModAdapter adapter : adapters) adapter.installClient();
        }
    }

    /** Runs FML's lifecycle inside the legacy loader; handler failures are reported, not fatal. */
    private static void boot(LegacyClassLoader legacy, Path gameDirectory, boolean client,
            Set<String> listed) throws Exception {
        File[] jars = legacy.jars().stream().map(Path::toFile).toArray(File[]::new);
        Class<?> fml = legacy.loadClass("github.com.gengyoubo.mfcl.legacy1710.LegacyFmlBoot");
        @SuppressWarnings("unchecked")
        Map<String, List<Throwable>> booted = (Map<String, List<Throwable>>) fml
                .getMethod("boot", File[].class, File.class, boolean.class)
                .invoke(null, jars, gameDirectory.toFile(), client);
        booted.forEach((id, failures) -> failures.forEach(
                failure -> LegacyDiagnostics.legacyFailure("legacy boot of " + id, failure)));
        // A listed mod whose constructor threw is not booted, but FML keeps why under its id.
        for (String id : listed) if (!booted.containsKey(id))
            for (Object failure : (List<?>) fml.getMethod("errors", String.class).invoke(null, id))
                LegacyDiagnostics.legacyFailure("legacy construction of " + id, (Throwable) failure);
        LOGGER.info("MFCL legacy FML booted: {}", booted.keySet());
    }

    /** Mod descriptions from each jar's mcmod.info (a list, or an object holding modList). */
    private static Map<String, LegacyModInfo> legacyMods(Path folder) throws IOException {
        if (!Files.isDirectory(folder))
            throw new IllegalStateException("Legacy mods folder is missing: " + folder
                    + " (set -Dmfcl.legacyMods or create <gameDir>/mods/1.7.10)");
        Map<String, LegacyModInfo> mods = new LinkedHashMap<>();
        try (var files = Files.list(folder)) {
            for (Path jar : files.filter(file -> file.toString().endsWith(".jar")).sorted().toList()) {
                try (JarFile file = new JarFile(jar.toFile())) {
                    ZipEntry info = file.getEntry("mcmod.info");
                    if (info == null) continue;
                    try (InputStream input = file.getInputStream(info)) {
                        JsonElement root = JsonParser.parseReader(
                                new InputStreamReader(input, StandardCharsets.UTF_8));
                        JsonArray list = root.isJsonArray() ? root.getAsJsonArray()
                                : root.getAsJsonObject().getAsJsonArray("modList");
                        for (JsonElement element : list) {
                            JsonObject mod = element.getAsJsonObject();
                            String id = mod.get("modid").getAsString();
                            mods.put(id, new LegacyModInfo(id, text(mod, "name", id),
                                    text(mod, "version", "")));
                        }
                    }
                }
            }
        }
        return mods;
    }

    private static String text(JsonObject object, String name, String fallback) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }
}
