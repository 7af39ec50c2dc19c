/*
 * Runs a one-shot client smoke test that checks that each mirrored legacy item shows its legacy
 * tooltip in the host. install registers a client tick listener, and tick advances a stage
 * counter. Stage 0 waits for the title screen, hides the window and creates a creative world.
 * Stage 1 runs check on every item variant, and check records each stack's host name in proof.
 * finish writes proof as JSON under logs/mfcl and logs it, and every failure, timeout included, is
 * routed through finish.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Every mirrored item variant must show the original ItemStack.getTooltip: its name, its lines, then the source line. */
final class TooltipHostSmokeProbe {
    private final ModernContentBridge bridge;
    /**
     * Insertion-ordered record of the run: one "key@metadata" entry per checked stack holding its
     * host name, plus the line total, the status and any failure text.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Computed when the probe is built, so the four minutes count from install, not from the world
     * load.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(4);
    /**
     * Holds 0 until the world is requested, 1 while waiting to check tooltips, and 99 once finish
     * has run.
     */
    private int stage;

    private TooltipHostSmokeProbe(ModernContentBridge bridge) { this.bridge = bridge; }

    static void install(ModernContentBridge bridge) {
        TooltipHostSmokeProbe probe = new TooltipHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> probe.tick(event));
    }

    // Stages: 0 world, 1 every tooltip, 99 done.
    private void tick(TickEvent.ClientTickEvent event) {
        // Stage 99 makes every later tick a no-op, so the probe reports once even though the
        // listener stays registered.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            if (System.nanoTime() > deadline) throw new IllegalStateException("Tooltip smoke timed out at stage " + stage);
            // Only starts from the title screen with nothing drawn over it, so the world is not
            // requested while loading is still shown.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                // The stage is set before the world-creation call, so the ticks that arrive while
                // the world loads do not request it again.
                stage = 1;
                mc.m_231466_().m_233157_("mfcl-tooltip-smoke-" + System.currentTimeMillis(), new LevelSettings("MFCL tooltips", GameType.CREATIVE,
                        false, Difficulty.PEACEFUL, true, new GameRules(), WorldDataConfiguration.f_244649_), new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_).m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // Sum of the legacy lines shown after the name, over all variants, with the name
                // line excluded.
                int lines = 0;
                for (LegacyContent.Item item : bridge.declarations().items())
                    for (LegacyContent.Variant variant : item.variants()) lines += check(mc, item.key(), variant.metadata(), "");
                proof.put("originalLinesShown", lines);
                // NBT and metadata must reach the original name.
                check(mc, "Thaumcraft:WandCasting", 0, "{cap:\"gold\",rod:\"greatwood\"}");
                // Each key was stored by an earlier check, the "gold" one by the tagged wand
                // above. A missing key gives null here, and the resulting exception is caught
                // below and recorded as a failure.
                if (proof.get("Thaumcraft:WandCasting@0").equals(proof.get("Thaumcraft:WandCasting@0gold"))
                        || proof.get("Thaumcraft:WandCap@0").equals(proof.get("Thaumcraft:WandCap@1")))
                    throw new IllegalStateException("Names ignore NBT or metadata: " + proof);
                proof.put("status", "PASS");
                finish(mc, null);
            }
        } catch (Throwable failure) {
            // Catches Throwable so that assertion failures and reflection errors also end the run
            // with a written FAIL report.
            finish(mc, failure);
        }
    }

    /** Compares one stack's host tooltip with the original one; returns how many original lines it adds to the name. */
    private int check(Minecraft mc, String key, int metadata, String tag) throws Exception {
        ItemStack stack = bridge.stack(key, metadata, 1, tag);
        // The "gold" suffix keeps the tagged wand's entry apart from the plain metadata-0 wand
        // entry.
        String name = stack.m_41786_().getString(), where = key + "@" + metadata + (tag.contains("gold") ? "gold" : "");
        List<String> shown = stack.m_41651_(mc.f_91074_, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
        var services = bridge.services();
        ClassLoader loader = services.loader();
        // The original tooltip for the legacy client player; its name keeps 1.7.10 formatting codes.
        List<String> original = services.items().inLegacy(() -> {
            services.containers().preparePlayer();
            Class<?> minecraft = loader.loadClass("net.minecraft.client.Minecraft");
            // The legacy client instance and its player field are read through reflection in the
            // legacy class loader, after preparePlayer has set that player up.
            Object player = minecraft.getField("field_71439_g").get(minecraft.getMethod("func_71410_x").invoke(null));
            return ((List<?>) loader.loadClass("net.minecraft.item.ItemStack").getMethod("func_82840_a", loader.loadClass(
                    "net.minecraft.entity.player.EntityPlayer"), boolean.class).invoke(services.items().materialize(bridge.gameplayStack(stack)),
                    player, false)).stream().map(String::valueOf).toList();
        });
        // The host tooltip must be name, then the legacy lines after the name, then one source
        // line. For example, an original of two lines needs at least three shown lines, with
        // shown[1] equal to original[1] and shown[2] equal to "1.7.10 · key @ metadata". That case
        // returns 1.
        int size = original.size();
        // A name ending in ".name" is an untranslated key. The legacy name is compared after its
        // section-sign formatting codes are stripped.
        if (name.isEmpty() || name.endsWith(".name") || !name.equals(original.get(0).replaceAll("\u00a7.", "")) || !shown.get(0).equals(name)
                || shown.size() <= size || !shown.subList(1, size).equals(original.subList(1, size))
                || !shown.get(size).equals("1.7.10 \u00b7 " + key + " @ " + metadata))
            throw new IllegalStateException(where + " shows " + shown + ", originally " + original);
        proof.put(where, name);
        return size - 1;
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first, so the probe stays finished even if writing the report throws.
        stage = 99;
        if (failure != null) { proof.put("status", "FAIL"); proof.put("failure", failure.toString()); }
        try {
            Files.writeString(Files.createDirectories(mc.f_91069_.toPath().resolve("logs/mfcl")).resolve("tooltip-smoke.json"),
                    new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            // A failed write is rethrown out of the tick listener, and the result is then not
            // logged.
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_TOOLTIP_SMOKE_RESULT: {}", proof, failure);
        if (mc.f_91073_ != null) { mc.f_91073_.m_7462_(); mc.m_91399_(); }
        mc.m_91395_();
    }
}
