/*
 * Registers a client renderer that captures a live legacy drawing of the thaumometer held in first
 * person. install requires the active ModernContentBridge to belong to these same services and
 * throws otherwise. When the block under the crosshair, or a failed capture, involves an unmapped
 * legacy block, the renderer returns empty instead of a drawing and logs the cause.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyDynamicItems;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;
import github.com.gengyoubo.mfcl.client.LiveLegacyItemCapture;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

final class ThaumcraftDynamicItems {
    private ThaumcraftDynamicItems() {
    }

    static void install(LegacyServices services) {
        ModernContentBridge content = ModernContentBridge.active();
        if (content == null || content.services() != services)
            throw new IllegalStateException("TC4 client content is unavailable");
        services.dynamicItems().register(new LegacyDynamicItems.Renderer() {
            // Grows with each new unmapped message and is never cleared here, so it lasts as long
            // as the renderer.
            private final Set<String> unmappedTargets = new HashSet<>();

            @Override
            public String id() {
                return "thaumcraft4:thaumometer";
            }

            @Override
            public boolean supports(String className, String transform) {
                return className.equals("Thaumcraft:ItemThaumometer")
                        && transform.equals("EQUIPPED_FIRST_PERSON");
            }

            @Override
            public Optional<LegacyDynamicItems.Drawing> capture(
                    LegacyClientData.Stack stack,
                    String transform
            ) throws Exception {
                Minecraft minecraft = Minecraft.m_91087_();
                // If either of these two client fields is null, capture returns empty before any
                // block lookup.
                if (minecraft.f_91073_ == null || minecraft.f_91074_ == null)
                    return Optional.empty();
                // On a block hit, the state read from the level at that position goes to
                // content.legacyBlock only to test that it maps. Its result is unused, and an
                // unmapped block ends the capture early.
                if (minecraft.f_91077_ instanceof BlockHitResult block
                        && block.m_6662_() == HitResult.Type.BLOCK) {
                    try {
                        content.legacyBlock(minecraft.f_91073_.m_8055_(block.m_82425_()));
                    } catch (UnmappedLegacyBlockException unmapped) {
                        return unavailable(unmapped);
                    }
                }
                try {
                    return Optional.of(
                            LiveLegacyItemCapture.firstPerson(content, stack));
                } catch (Exception failure) {
                    UnmappedLegacyBlockException unmapped =
                            UnmappedLegacyBlockException.find(failure);
                    if (unmapped == null) throw failure;
                    return unavailable(unmapped);
                }
            }

            // Warns once per distinct unmapped target.
            private Optional<LegacyDynamicItems.Drawing> unavailable(
                    UnmappedLegacyBlockException unmapped) {
                if (unmappedTargets.add(unmapped.getMessage()))
                    LogUtils.getLogger().warn(
                            "MFCL TC4 scanner overlay unavailable: {}",
                            unmapped.getMessage());
                return Optional.empty();
            }
        });
    }
}
