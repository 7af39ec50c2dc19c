/*
 * Connects the legacy content bridge to the client. It first installs scan notifications and
 * tooltips. It then adds listeners to the given bus for block entity renderers, model baking,
 * client setup and item colors, and every one of them reads declarations and registries from the
 * same bridge. The baking listener wraps each supported block state's baked model in a
 * LegacyBlockModel. Setup registers the device screen and the item property functions, and item
 * tints are delegated to legacy item services. At most one test probe is installed at the end,
 * chosen by system properties.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ClientContentBridge {
    private ClientContentBridge() {
    }

    /**
     * The listeners capture the given bridge, so it must already hold its registries, declarations
     * and block rendering by the time the bus fires these events.
     */
    public static void install(ModernContentBridge bridge, IEventBus bus) {
        LegacyScanNotifications.install(bridge);
        LegacyItemTooltips.install(bridge);
        bus.addListener((EntityRenderersEvent.RegisterRenderers event) -> event.registerBlockEntityRenderer(
                bridge.tileType(), context -> new LegacyBlockEntityRenderer(bridge)));
        bus.addListener((ModelEvent.ModifyBakingResult event) -> {
            for (LegacyContent.Block declaration : bridge.declarations().blocks()) {
                // Each BlockState the block yields is visited, and its metadata comes from the
                // bridge's METADATA property on that state.
                for (BlockState state : bridge.blocks().get(declaration.key()).m_49965_().m_61056_()) {
                    int metadata = state.m_61143_(ModernContentBridge.METADATA);
                    // A state the block rendering does not support keeps its original baked model.
                    if (!bridge.blockRendering().supports(declaration.key(), metadata)) continue;
                    ModelResourceLocation location = BlockModelShaper.m_110889_(
                            ModernContentBridge.id(declaration.key()), state);
                    // computeIfPresent replaces only models that baking already produced, so a
                    // location with no baked model is never added here.
                    event.getModels().computeIfPresent(location,
                            (id, original) -> new LegacyBlockModel(original, bridge, declaration.key(), metadata));
                }
            }
        });
        // enqueueWork defers these registrations out of the parallel setup dispatch, so the screen
        // and item property registries are filled in sequence.
        bus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> {
            MenuScreens.m_96206_(bridge.deviceMenuType(), LegacyDeviceScreen::new);
            for (LegacyContent.Item entry : bridge.declarations().items()) {
                // Every declared item gets an "mfcl:metadata" property whose value is the stack's
                // legacy metadata, so model overrides can select a variant per metadata.
                ItemProperties.register(bridge.items().get(entry.key()),
                        ResourceLocation.fromNamespaceAndPath("mfcl", "metadata"), (stack, level, entity, seed) ->
                                ModernContentBridge.metadata(stack));
            }
            for (LegacyContent.Item entry : bridge.declarations().items()) {
                // Items that declare no pulls get no "pull" property.
                if (entry.pulls().isEmpty()) continue;
                ItemProperties.register(bridge.items().get(entry.key()),
                        ResourceLocation.fromNamespaceAndPath("mfcl", "pull"), (stack, level, entity, seed) -> {
                            // The reference comparison means an equal copy of the stack does not
                            // count; the entity must hold this same instance, otherwise the value
                            // is 0.
                            if (entity == null || !entity.m_6117_() || entity.m_21211_() != stack) return 0.0F;
                            // Difference of the two counters, for example 100 from the stack and
                            // 90 from the entity gives 10.0.
                            return stack.m_41779_() - entity.m_21212_();
                        });
            }
        }));
        bus.addListener((RegisterColorHandlersEvent.Item event) -> {
            for (LegacyContent.Item entry : bridge.declarations().items()) {
                // A failing legacy tint is rethrown with the item key attached, so the error names
                // the item whose color could not be computed.
                event.register((stack, tint) -> {
                            try {
                                return bridge.services().items()
                                        .itemColor(bridge.renderSnapshot(stack), tint);
                            } catch (Exception failure) {
                                throw new IllegalStateException(
                                        "Cannot evaluate original item tint: " + entry.key(), failure);
                            }
                        },
                        bridge.items().get(entry.key()));
            }
        });
        // The probes exclude each other: only the first property in this order that reads "true"
        // counts, so with both wandAudit and biomes set, only WandHostAuditProbe is installed.
        if (Boolean.getBoolean("mfcl.test.wandAudit")) WandHostAuditProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.biomes")) BiomeHostSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.device")) DeviceHostSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.tooltip")) TooltipHostSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.api")) ApiHostSmokeProbe.install();
        else if (Boolean.getBoolean("mfcl.test.outer")) OuterTravelSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.crafting")) CraftingHostSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.scanner")) ScannerHostSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.book")) BookHostSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.logic")) LogicHostSmokeProbe.install(bridge);
        else if (Boolean.getBoolean("mfcl.test.content")) ContentHostSmokeProbe.install(bridge);
    }
}
