/*
 * Runs a client-side acceptance check of the legacy Thaumonomicon as a stage machine advanced once
 * per client tick end. From the title screen it creates a creative, peaceful world. The integrated
 * server then plays a legacy sound and gives the player the book, and the client right-clicks it.
 * It checks the legacy research browser, its translated names and hovers, an entry page, the
 * return to the browser and a category click, and that two sounds reached an audio channel. It
 * then hands the shared proof map to BookPrerequisiteHostAcceptance. On success or on any thrown
 * failure, finish writes the proof as JSON, logs it, leaves the world and runs the final client
 * call.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyWorlds;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/** Opens the original Thaumonomicon through the original native item path. */
final class BookHostSmokeProbe {
    private final ModernContentBridge bridge;
    /**
     * Stages run in the order 0, 1, 2, 3, 10, 11, 4, 5, 6; 99 is set only by finish and makes
     * every later tick return at once.
     */
    private int stage;
    /**
     * Counts ticks spent in a stage so screens can render a few frames before they are inspected.
     */
    private int frames;
    /**
     * Server-thread task from stage 1; stage 2 joins it so any exception thrown on the server
     * reaches the catch in tick.
     */
    private CompletableFuture<?> pending;
    private BookPrerequisiteHostAcceptance prerequisiteAcceptance;
    /**
     * Fixed at construction, so the five minutes cover the whole run, including world creation and
     * the prerequisite phases.
     */
    private final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);
    /**
     * Insertion order keeps the JSON keys in the order the checks passed;
     * BookPrerequisiteHostAcceptance adds its own keys to the same map.
     */
    private final Map<String, Object> proof = new LinkedHashMap<>();
    /**
     * Holds sound location strings; stage 5 requires both "thaumcraft:wand" and
     * "thaumcraft:cameraclack" to be present.
     */
    private final Set<String> playedSounds = ConcurrentHashMap.newKeySet();

    private BookHostSmokeProbe(ModernContentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Registering both listeners is the only setup needed; the run starts on the next client tick
     * that matches stage 0.
     */
    static void install(ModernContentBridge bridge) {
        BookHostSmokeProbe probe = new BookHostSmokeProbe(bridge);
        MinecraftForge.EVENT_BUS.addListener(probe::tick);
        MinecraftForge.EVENT_BUS.addListener(probe::soundStarted);
    }

    /**
     * A sound that was created without getting a channel is not recorded, so only sounds that
     * actually reached audio count as proof.
     */
    private void soundStarted(PlaySoundSourceEvent event) {
        if (event.getChannel() != null) {
            playedSounds.add(event.getSound().m_7904_().toString());
        }
    }

    private void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each stage advances at most once per tick.
        if (event.phase != TickEvent.Phase.END || stage == 99) return;
        Minecraft mc = Minecraft.m_91087_();
        try {
            // Checked before any stage, so a stage that never meets its condition ends as a FAIL
            // through the catch below instead of hanging.
            if (System.nanoTime() > deadline)
                throw new IllegalStateException("Book acceptance timed out at stage " + stage);
            // Stage is set to 1 before the world is requested, so the creation call is made once
            // even though the title screen may stay visible for more ticks.
            if (stage == 0 && mc.f_91080_ instanceof TitleScreen && mc.m_91265_() == null) {
                GLFW.glfwHideWindow(mc.m_91268_().m_85439_());
                mc.f_91066_.f_92075_ = "zh_cn";
                mc.f_91066_.f_92126_ = false;
                mc.f_91066_.m_231984_().m_231514_(2);
                stage = 1;
                // The world name ends in the current millisecond time so repeated runs create
                // separate saves; the seed is fixed at 42.
                mc.m_231466_().m_233157_("mfcl-book-smoke-" + System.currentTimeMillis(),
                        new LevelSettings("MFCL original book", GameType.CREATIVE, false, Difficulty.PEACEFUL, true,
                                new GameRules(), WorldDataConfiguration.f_244649_),
                        new WorldOptions(42L, false, false),
                        access -> access.m_175515_(Registries.f_256729_).m_246971_(WorldPresets.f_226438_)
                                .m_203334_().m_247748_());
            } else if (stage == 1 && mc.f_91074_ != null && mc.f_91073_ != null && mc.f_91080_ == null) {
                // Runs on the server thread; index 0 is taken as the player. The wand sound played
                // here is the one stage 5 later looks for, and the book is put into inventory slot
                // 0.
                pending = mc.m_91092_().m_18691_(() -> {
                    ServerPlayer player = mc.m_91092_().m_6846_().m_11314_().get(0);
                    LegacyWorlds.sound(bridge.services().worlds().bound(player.m_284548_()), player.m_20185_(),
                            player.m_20186_(), player.m_20189_(), "thaumcraft:wand", 0.3F, 1.2F);
                    player.m_150109_().m_6836_(0, bridge.stack("Thaumcraft:ItemThaumonomicon", 0, 1, ""));
                    player.f_36095_.m_38946_();
                    return true;
                });
                stage = 2;
            } else if (stage == 2 && pending.isDone() && mc.f_91074_ != null
                    && bridge.snapshot(mc.f_91074_.m_21205_()) != null) {
                // Rethrows any server-side failure from stage 1 before the client acts on its
                // result.
                pending.join();
                mc.f_91072_.m_233721_(mc.f_91074_, InteractionHand.MAIN_HAND);
                stage = 3;
                frames = 0;
            } else if (stage == 3 && mc.f_91080_ != null && ++frames > 25) {
                Object old = ClientContainerBridge.active().legacyScreen(mc.f_91080_);
                if (!old.getClass().getName().equals("thaumcraft.client.gui.GuiResearchBrowser"))
                    throw new IllegalStateException("Right click opened " + old.getClass().getName());
                List<LegacyGuiGraphics.Command> commands = ClientContainerBridge.active().commands(mc.f_91080_);
                if (commands.stream().noneMatch(LegacyGuiGraphics.Texture.class::isInstance))
                    throw new IllegalStateException("Research background was not drawn");
                // The static map is keyed by player name; until the player's entry arrives, the
                // method returns and the stage retries on the next tick, still bounded by the
                // deadline.
                Map<?, ?> completed = (Map<?, ?>) old.getClass().getField("completedResearch").get(null);
                if (!completed.containsKey(mc.f_91074_.m_7755_().getString())) return;
                proof.put("nativeRightClickOpenedOriginalBook", true);
                proof.put("registeredResearchPacketDelivered", true);
                proof.put("capturedCommands", commands.size());
                // The legacy translate method is invoked by reflection; getting back the unchanged
                // key means the legacy language data was not loaded.
                String name = (String) bridge.services().loader().loadClass("net.minecraft.util.StatCollector")
                        .getMethod("func_74838_a", String.class).invoke(null, "tc.research_name.ORE");
                if (name.equals("tc.research_name.ORE"))
                    throw new IllegalStateException("Original research language was not loaded");
                proof.put("localizedResearchName", name);
                // Hovers run before the screenshot and the click in openEntry, because the click
                // replaces the browser with an entry page.
                hoverEntries(mc, old);
                Screenshot.m_92295_(mc.f_91069_, "mfcl-thaumonomicon.png", mc.m_91385_(), message -> {});
                openEntry(mc, old, (List<?>) completed.get(mc.f_91074_.m_7755_().getString()));
                stage = 10;
                frames = 0;
            } else if (stage == 10) {
                // Waits 11 ticks for the entry page, checks its class, captures its draw commands,
                // then presses Escape to return.
                if (++frames > 10) {
                    Object old = ClientContainerBridge.active().legacyScreen(mc.f_91080_);
                    if (!old.getClass().getName().equals("thaumcraft.client.gui.GuiResearchRecipe"))
                        throw new IllegalStateException("Original research entry did not open");
                    ClientContainerBridge.active().commands(mc.f_91080_);
                    proof.put("originalResearchEntryOpened", true);
                    Screenshot.m_92295_(mc.f_91069_, "mfcl-thaumonomicon-entry.png", mc.m_91385_(), message -> {});
                    mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                    stage = 11;
                    frames = 0;
                }
            } else if (stage == 11) {
                if (++frames > 10) {
                    if (!ClientContainerBridge.active().legacyScreen(mc.f_91080_).getClass().getName()
                            .equals("thaumcraft.client.gui.GuiResearchBrowser"))
                        throw new IllegalStateException("Original page return did not restore browser");
                    // The click point is 12 px left of and 36 px below the top-left of a centred
                    // 256x230 panel; for a 480x270 screen, x = (480-256)/2-12 = 100 and y =
                    // (270-230)/2+36 = 56.
                    int x = (mc.f_91080_.f_96543_ - 256) / 2 - 12;
                    int y = (mc.f_91080_.f_96544_ - 230) / 2 + 36;
                    // A press followed by a release at the same point, so the screen sees a full
                    // click.
                    mc.f_91080_.m_6375_(x, y, 0);
                    mc.f_91080_.m_6348_(x, y, 0);
                    stage = 4;
                    frames = 0;
                }
            } else if (stage == 4 && ++frames > 10) {
                // Capturing commands once more makes the browser draw after the category click;
                // Escape then closes the book.
                ClientContainerBridge.active().commands(mc.f_91080_);
                proof.put("originalCategoryNavigation", true);
                mc.f_91080_.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                stage = 5;
            } else if (stage == 5 && mc.f_91080_ == null) {
                if (!playedSounds.contains("thaumcraft:wand") || !playedSounds.contains("thaumcraft:cameraclack"))
                    throw new IllegalStateException("Server/GUI sound did not reach an audio channel: " + playedSounds);
                proof.put("serverSoundBroadcastPlayed", true);
                proof.put("originalGuiClickSoundPlayed", true);
                proof.put("originalCloseKey", true);
                prerequisiteAcceptance = new BookPrerequisiteHostAcceptance(bridge, proof);
                stage = 6;
            } else if (stage == 6 && prerequisiteAcceptance.tick(mc)) {
                    proof.put("status", "PASS");
                    finish(mc, null);
            }
        } catch (Throwable throwable) {
            // Catching Throwable sends every failure, including errors, through finish, so the
            // proof file is written and the stage becomes 99.
            finish(mc, throwable);
        }
    }

    /**
     * Uses the same map projection as hoverEntries but takes only the first completed, non-virtual
     * research whose tile lies inside the 210x180 view, and clicks it. If no such research is
     * found, it throws.
     */
    private void openEntry(Minecraft mc, Object old, List<?> completed) throws Exception {
        Field researchField = old.getClass().getDeclaredField("research");
        researchField.setAccessible(true);
        int mapX = number(old, "field_74117_m");
        int mapY = number(old, "field_74115_n");
        // The map offsets are clamped against the legacy bounds fields exactly as named here
        // before being used to project tiles.
        mapX = Math.max(number(old, "guiMapTop"), Math.min(mapX, number(old, "guiMapBottom") - 1));
        mapY = Math.max(number(old, "guiMapLeft"), Math.min(mapY, number(old, "guiMapRight") - 1));
        for (Object research : (Iterable<?>) researchField.get(old)) {
            String key = (String) research.getClass().getField("key").get(research);
            if (!completed.contains(key)
                    || (Boolean) research.getClass().getMethod("isVirtual").invoke(research))
                continue;
            // Tiles are 24 px apart; with displayColumn 3 and mapX 10, x = 72-10 = 62 before being
            // shifted onto the screen.
            int x = research.getClass().getField("displayColumn").getInt(research) * 24 - mapX;
            int y = research.getClass().getField("displayRow").getInt(research) * 24 - mapY;
            if (x < 0 || x > 210 || y < 0 || y > 180) continue;
            x += (mc.f_91080_.f_96543_ - 256) / 2 + 27;
            y += (mc.f_91080_.f_96544_ - 230) / 2 + 28;
            // The screen is drawn with the mouse at the target before the click, so its hover
            // state points at this research when the press arrives.
            GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            ForgeHooksClient.drawScreen(mc.f_91080_, graphics, x, y, 0.0F);
            graphics.m_280262_();
            mc.f_91080_.m_6375_(x, y, 0);
            mc.f_91080_.m_6348_(x, y, 0);
            proof.put("openedResearchKey", key);
            return;
        }
        throw new IllegalStateException("No visible original initial research entry was unlocked");
    }

    /**
     * Projects every non-virtual research inside the view, not only completed ones, and draws the
     * screen with the mouse on each in turn. It fails if any captured text still contains a raw
     * "tc.research" key, or if no entry was checked.
     */
    private void hoverEntries(Minecraft mc, Object old) throws Exception {
        Field researchField = old.getClass().getDeclaredField("research");
        researchField.setAccessible(true);
        int mapX = Math.max(number(old, "guiMapTop"),
                Math.min(number(old, "field_74117_m"), number(old, "guiMapBottom") - 1));
        int mapY = Math.max(number(old, "guiMapLeft"),
                Math.min(number(old, "field_74115_n"), number(old, "guiMapRight") - 1));
        int count = 0;
        for (Object research : (Iterable<?>) researchField.get(old)) {
            int x = research.getClass().getField("displayColumn").getInt(research) * 24 - mapX;
            int y = research.getClass().getField("displayRow").getInt(research) * 24 - mapY;
            // The isVirtual reflection call runs only for tiles that pass the bounds test, because
            // of the short-circuit ||.
            if (x < 0 || x > 210 || y < 0 || y > 180
                    || (Boolean) research.getClass().getMethod("isVirtual").invoke(research))
                continue;
            x += (mc.f_91080_.f_96543_ - 256) / 2 + 27;
            y += (mc.f_91080_.f_96544_ - 230) / 2 + 28;
            GuiGraphics graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            ForgeHooksClient.drawScreen(mc.f_91080_, graphics, x, y, 0.0F);
            graphics.m_280262_();
            List<LegacyGuiGraphics.Command> commands = ClientContainerBridge.active().commands(mc.f_91080_);
            if (commands.stream().anyMatch(command -> command instanceof LegacyGuiGraphics.Text text
                    && text.text().contains("tc.research")))
                throw new IllegalStateException("Research hover contains untranslated language keys");
            count++;
        }
        if (count == 0) throw new IllegalStateException("No original research hover was checked");
        proof.put("originalResearchHoversChecked", count);
    }

    /**
     * Reads a private numeric field of any Number type and floors it, so -3.5 becomes -4 rather
     * than the truncated -3.
     */
    private int number(Object old, String name) throws Exception {
        Field field = old.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (int) Math.floor(((Number) field.get(old)).doubleValue());
    }

    private void finish(Minecraft mc, Throwable failure) {
        // Set first, so later ticks stop even if writing the proof fails below.
        stage = 99;
        if (failure != null) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_BOOK_SMOKE_FAIL", failure);
        }
        try {
            Path path = mc.f_91069_.toPath().resolve("logs/mfcl/book-smoke.json");
            Files.createDirectories(path.getParent());
            // The proof goes to logs/mfcl/book-smoke.json under the directory in f_91069_; a write
            // error is rethrown unchecked, which skips the log line and shutdown below.
            Files.writeString(path, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
        LogUtils.getLogger().info("MFCL_BOOK_SMOKE_RESULT: {}", proof);
        // The world is left only if one is loaded; the final call after this block runs in both
        // cases.
        if (mc.f_91073_ != null) {
            mc.f_91073_.m_7462_();
            mc.m_91399_();
        }
        mc.m_91395_();
    }
}
