package net.minecraft.client;

import com.mojang.blaze3d.pipeline.*;
import com.mojang.blaze3d.platform.*;
import com.mojang.blaze3d.vertex.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import net.minecraft.client.color.item.*;
import net.minecraft.client.gui.*;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.gui.screens.worldselection.*;
import net.minecraft.client.model.geom.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.player.*;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.blockentity.*;
import net.minecraft.client.renderer.texture.*;
import net.minecraft.client.resources.language.*;
import net.minecraft.client.resources.model.*;
import net.minecraft.client.server.*;
import net.minecraft.client.sounds.*;
import net.minecraft.locale.*;
import net.minecraft.resources.*;
import net.minecraft.server.packs.*;
import net.minecraft.server.packs.resources.*;
import net.minecraft.world.level.*;
import net.minecraft.world.phys.*;
import net.minecraftforge.client.*;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.*;
import net.minecraftforge.event.*;

/**
 * Stand-in for Minecraft 1.20.1's client: the game state fields, a task queue drained on the client thread each tick,
 * a headless window and a recording renderer; worlds are played through an integrated server in the same process.
 */
public class Minecraft {
    private static volatile Minecraft instance;
    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public HitResult f_91077_;
    public Screen f_91080_;
    public MultiPlayerGameMode f_91072_;
    public final Camera camera = new Camera();
    public final Map<ResourceLocation, BakedModel> models = new HashMap<>();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    public final ItemColors itemColors = new ItemColors();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final Supplier<List<PackResources>> resourcePacks;
    private final Supplier<List<PackResources>> dataPacks;
    private final Window window = new Window(0L, 854, 480);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final Map<ResourceLocation, TextureAtlas> atlases = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private IntegratedServer server;
    private ClientPacketListener connection;
    private Overlay overlay;
    private volatile boolean running = true;
    public Minecraft(File gameDir, Supplier<List<PackResources>> resourcePacks, Supplier<List<PackResources>> dataPacks) {
        this.f_91069_ = gameDir;
        this.resourcePacks = resourcePacks;
        this.dataPacks = dataPacks;
        instance = this;
    }
    public static Minecraft m_91087_() { return instance; }
    public CompletableFuture<Void> m_91391_() {
        List<PackResources> packs = resourcePacks.get();
        ResourceManager manager = packs::stream;
        Language.m_128114_(ClientLanguage.m_264420_(manager, f_91066_.f_92075_.equals("en_us")
                ? List.of("en_us") : List.of("en_us", f_91066_.f_92075_)));
        // Only ResourceManagerReloadListener instances run, at once on the calling thread, and the
        // returned future is already complete; Minecraft runs every PreparableReloadListener
        // through its prepare and apply stages off-thread.
        for (PreparableReloadListener listener : reloadListeners) {
            if (listener instanceof ResourceManagerReloadListener simple) simple.m_6213_(manager);
        }
        blockEntityRenderDispatcher.m_6213_();
        return CompletableFuture.completedFuture(null);
    }
    public CompletableFuture<Void> m_18707_(Runnable task) {
        if (Thread.currentThread() == thread) { task.run(); return CompletableFuture.completedFuture(null); }
        CompletableFuture<Void> result = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                task.run();
                result.complete(null);
            } catch (RuntimeException failure) { result.completeExceptionally(failure); }
        });
        return result;
    }
    public void m_6937_(Runnable task) { tasks.add(task); }
    public void m_18699_() { for (Runnable task; (task = tasks.poll()) != null; ) task.run(); }
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        m_18699_();
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null && !m_91104_()) f_91073_.m_104726_(() -> true);
        if (f_91073_ != null && f_91074_ != null) {
            camera.m_90575_(f_91074_, 1.62F);
            Vec3 eye = camera.m_90583_();
            double yaw = Math.toRadians(f_91074_.m_146908_()), pitch = Math.toRadians(f_91074_.m_146909_());
            Vec3 end = new Vec3(eye.f_82479_ - Math.sin(yaw) * Math.cos(pitch) * 5, eye.f_82480_ - Math.sin(pitch) * 5,
                    eye.f_82481_ + Math.cos(yaw) * Math.cos(pitch) * 5);
            // Only blocks are picked, along a fixed 5-block ray from a fixed 1.62 eye height;
            // Minecraft also tests entities and takes the reach from the player.
            f_91077_ = f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
    public void m_91383_(float partialTick) {
        if (f_91073_ != null && f_91074_ != null) {
            camera.m_90575_(f_91074_, 1.62F);
            PoseStack pose = new PoseStack();
            for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, partialTick, camera));
            }
            GuiGraphics hud = new GuiGraphics(this, renderBuffers.m_110104_());
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, hud, partialTick));
            hud.m_280262_();
        }
        if (f_91080_ != null) {
            GuiGraphics graphics = new GuiGraphics(this, renderBuffers.m_110104_());
            ForgeHooksClient.drawScreen(f_91080_, graphics, 0, 0, partialTick);
            graphics.m_280262_();
        }
    }
    public boolean isRunning() { return running; }
    public void m_91395_() { running = false; }
    public IntegratedServer m_91092_() { return server; }
    /**
     * Minecraft also pauses for a pausing overlay, and never once the integrated server is
     * published to LAN.
     */
    public boolean m_91104_() { return server != null && f_91080_ != null && f_91080_.m_7043_(); }
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        // A null screen is stored as it is; Minecraft replaces null with the title screen when
        // there is no level and with the death screen when the player is dead.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85441_(), window.m_85442_());
    }
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return atlases.computeIfAbsent(atlas, TextureAtlas::new)::m_118316_;
    }
    public Overlay m_91265_() { return overlay; }
    public Window m_91268_() { return window; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public boolean m_91302_() { return true; }
    public RenderTarget m_91385_() { return mainTarget; }
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }
    public EntityModelSet m_167973_() { return entityModels; }
    public SoundManager m_91106_() { return soundManager; }
    public ClientPacketListener m_91403_() { return connection; }
    public WorldOpenFlows m_231466_() { return new WorldOpenFlows(this, f_91069_.toPath().resolve("saves")); }
    public void joinWorld(Path worldDir, long seed) {
        if (server != null) m_91399_();
        server = new IntegratedServer(worldDir, seed, dataPacks.get());
        server.start();
        connection = new ClientPacketListener(this, server);
        connection.login();
        f_91072_ = new MultiPlayerGameMode(this, connection);
        m_91152_(null);
    }
    public void m_91399_() {
        if (connection != null) connection.logout();
        if (server != null) { server.m_7570_(true); server.stopped().join(); }
        server = null;
        connection = null;
        f_91072_ = null;
        f_91073_ = null;
        f_91074_ = null;
        f_91077_ = null;
        tasks.clear();
    }
}
