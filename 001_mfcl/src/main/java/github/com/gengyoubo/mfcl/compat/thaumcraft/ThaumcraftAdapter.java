/*
 * Wires Thaumcraft into the bridge when the Thaumcraft legacy mod is loaded. beforeBoot registers
 * two bytecode adapters by class name. initialize must run before installClient, because it stores
 * the services that the client path reads. It registers four biomes read reflectively from the
 * legacy generator and config classes, then installs the outer-lands dimension, a server packet
 * check, per-player knowledge hooks and a held scanner, and returns a status map naming them.
 * installClient adds client renderers and then, inside the legacy item context, makes sure the
 * mod's notification objects exist.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import github.com.gengyoubo.mfcl.bridge.LegacyModAdapter;
import github.com.gengyoubo.mfcl.bridge.LegacyPackets;
import github.com.gengyoubo.mfcl.bridge.LegacyPlayerState;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public final class ThaumcraftAdapter implements LegacyModAdapter {
    /**
     * Set by initialize and read by installClient and initializeNotifications; it stays null until
     * initialize has run.
     */
    private LegacyServices services;

    @Override public String id() { return "thaumcraft4"; }
    @Override public boolean supports(Set<String> mods) { return mods.contains("Thaumcraft"); }

    @Override
    public void beforeBoot(ClassLoader loader) throws Exception {
        LegacyModAdapter.registerBytecodeAdapters(
                loader,
                "github.com.gengyoubo.mfcl.legacy1710.compat.thaumcraft.ThaumcraftBiomeAdapter",
                "github.com.gengyoubo.mfcl.legacy1710.compat.thaumcraft.ThaumcraftPortalAdapter"
        );
    }

    @Override
    public Map<String, Object> initialize(LegacyServices services) throws Exception {
        this.services = services;
        ClassLoader loader = services.loader();
        Class<?> generator = loader.loadClass(
                "thaumcraft.common.lib.world.ThaumcraftWorldGenerator");
        Class<?> config = loader.loadClass("thaumcraft.common.config.Config");
        // Each row holds the registry id, the static generator field holding the biome, and an int
        // Config field giving its weight. A null third entry registers weight 0, so eerie and
        // eldritch get no weight.
        String[][] biomes = {
                {"thaumcraft:magical_forest", "biomeMagicalForest",
                        "biomeMagicalForestWeight"},
                {"thaumcraft:tainted_land", "biomeTaint", "biomeTaintWeight"},
                {"thaumcraft:eerie", "biomeEerie", null},
                {"thaumcraft:eldritch", "biomeEldritchLands", null}
        };
        for (String[] biome : biomes) services.biomes().register(biome[0],
                generator.getField(biome[1]).get(null),
                biome[2] == null ? 0 : config.getField(biome[2]).getInt(null));
        ThaumcraftOuterLands.install(services);
        // prepare returns false for packet classes it does not recognise and throws when a
        // recognised one fails its checks.
        LegacyPackets.allowServer(loader, ThaumcraftDevicePackets::prepare);
        // The hooks use the same id that the returned status map reports. save and load differ
        // only in the boolean passed to ThaumcraftKnowledge.nbt.
        services.playerState().register(new LegacyPlayerState.Hooks() {
            @Override
            public String id() { return "thaumcraft4:knowledge"; }
            @Override
            public AutoCloseable enter(Object world) throws Exception {
                return ThaumcraftKnowledge.server(loader, world);
            }
            @Override
            public void initialize(Object player) throws Exception {
                ThaumcraftKnowledge.initialize(loader, player);
            }
            @Override
            public void save(Object player, Object nbt) throws Exception {
                ThaumcraftKnowledge.nbt(loader, player, nbt, true);
            }
            @Override
            public void load(Object player, Object nbt) throws Exception {
                ThaumcraftKnowledge.nbt(loader, player, nbt, false);
            }
            @Override
            public void synchronize(Object player) throws Exception {
                ThaumcraftScanner.synchronize(loader, player);
            }
        });
        services.scanners().register(new ThaumcraftScanner(loader));
        return Map.of(
                "status", "READY",
                "playerStateHooks", "thaumcraft4:knowledge",
                "heldScanners", "thaumcraft4:thaumometer",
                "dimensions", "thaumcraft:outer_lands");
    }

    @Override
    public void installClient() {
        ThaumcraftWandControls.install(services);
        ThaumcraftDynamicItems.install(services);
        ThaumcraftGoggles.install(services);
        ThaumcraftParticles.install(services);
        // Any failure in the notification setup is rethrown as IllegalStateException, so
        // installClient stops there after the four renderers are already installed.
        try {
            services.items().inLegacy(() -> {
                initializeNotifications();
                return null;
            });
        } catch (Exception failure) {
            throw new IllegalStateException(
                    "Cannot initialize original TC4 GUI notifications", failure);
        }
    }

    /**
     * Fills in three Thaumcraft client objects, each only while its field is still null, so a
     * repeat call keeps existing instances. These are the mod instance's render event handler,
     * that handler's notify handler, and the static research popup, which is built with the
     * Minecraft object returned by func_71410_x.
     */
    private void initializeNotifications() throws Exception {
        ClassLoader loader = services.loader();
        Class<?> mod = loader.loadClass("thaumcraft.common.Thaumcraft");
        Object instance = mod.getField("instance").get(null);
        Field handlerField = mod.getField("renderEventHandler");
        Object handler = handlerField.get(instance);
        if (handler == null) {
            handler = loader.loadClass(
                    "thaumcraft.client.lib.RenderEventHandler").getConstructor().newInstance();
            handlerField.set(instance, handler);
        }
        Field notifyField = handler.getClass().getField("notifyHandler");
        if (notifyField.get(handler) == null) {
            notifyField.set(handler, loader.loadClass(
                    "thaumcraft.client.lib.REHNotifyHandler")
                    .getConstructor().newInstance());
        }
        Field popupField = loader.loadClass(
                "thaumcraft.client.lib.ClientTickEventsFML")
                .getField("researchPopup");
        if (popupField.get(null) == null) {
            Class<?> minecraft = loader.loadClass("net.minecraft.client.Minecraft");
            popupField.set(null, loader.loadClass(
                    "thaumcraft.client.gui.GuiResearchPopup")
                    .getConstructor(minecraft).newInstance(
                            minecraft.getMethod("func_71410_x").invoke(null)));
        }
    }
}
