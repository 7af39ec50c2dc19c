package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;
import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Shows the GuiScreens that legacy client code opens as host screens: host input is fed to the
 * legacy screen, and what it draws is captured and replayed. The client start creates the one
 * instance with install(bridge); active() returns it.
 */
public final class ClientContainerBridge {
    private static ClientContainerBridge active;
    /** GLFW key codes to the LWJGL 2 codes legacy keyTyped expects; unknown keys become 0. */
    private static final Map<Integer, Integer> KEYS = new HashMap<>();
    private final ModernContentBridge content;

    static {
        String[] rows = {"1234567890", "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"};
        int[] starts = {2, 16, 30, 44};
        for (int row = 0; row < rows.length; row++)
            for (int i = 0; i < rows[row].length(); i++) KEYS.put((int) rows[row].charAt(i), starts[row] + i);
        int[] pairs = {256, 1, 45, 12, 61, 13, 259, 14, 258, 15, 91, 26, 93, 27, 257, 28, 341, 29, 59, 39, 39, 40,
            96, 41, 340, 42, 92, 43, 44, 51, 46, 52, 47, 53, 344, 54, 342, 56, 32, 57, 280, 58, 300, 87, 301, 88,
            265, 200, 263, 203, 262, 205, 264, 208, 268, 199, 269, 207, 266, 201, 267, 209, 260, 210, 261, 211,
            345, 157, 346, 184, 335, 156};
        for (int i = 0; i < pairs.length; i += 2) KEYS.put(pairs[i], pairs[i + 1]);
        for (int f = 0; f < 10; f++) KEYS.put(GLFW.GLFW_KEY_F1 + f, 59 + f);
    }

    private ClientContainerBridge(ModernContentBridge content) {
        this.content = content;
    }

    /** Called once by the client start; the instance it creates is the one active() returns. */
    public static ClientContainerBridge install(ModernContentBridge content) {
        ClientContainerBridge bridge = new ClientContainerBridge(content);
        active = bridge;
        MinecraftForge.EVENT_BUS.addListener(bridge::tick);
        return bridge;
    }

    public static ClientContainerBridge active() {
        if (active == null) throw new IllegalStateException("MFCL client container bridge is not installed");
        return active;
    }

    /**
     * Runs a client-side legacy item use, then shows any screen it opened (the Thaumonomicon
     * opens its browser this way) instead of waiting for the next tick.
     */
    public static <T> T useItem(Callable<T> action) throws Exception {
        T result = action.call();
        if (active != null) active.sync();
        return result;
    }

    /** The legacy GuiScreen behind a host screen this bridge shows. */
    public Object legacyScreen(Screen hostScreen) {
        if (hostScreen instanceof LegacyScreen screen) return screen.legacy;
        if (hostScreen instanceof LegacyDeviceScreen screen && screen.legacy() != null) return screen.legacy();
        throw new IllegalArgumentException("Not a legacy screen: " + hostScreen);
    }

    /** What the screen drew in its last frame; a screen not rendered yet is drawn once now. */
    public List<LegacyGuiGraphics.Command> commands(Screen hostScreen) {
        if (hostScreen instanceof LegacyScreen screen) {
            if (screen.drawn == null) screen.capture(0, 0, 0.0F);
            return screen.drawn;
        }
        if (hostScreen instanceof LegacyDeviceScreen screen) return screen.commands();
        throw new IllegalArgumentException("Not a legacy screen: " + hostScreen);
    }

    LegacyServices services() {
        return content.services();
    }

    /** Runs legacy GUI code in the legacy context; reflective wrappers are unwrapped for the log. */
    <T> T legacy(Callable<T> work) throws Exception {
        try {
            return services().items().inLegacy(work);
        } catch (java.lang.reflect.InvocationTargetException wrapped) {
            if (wrapped.getCause() instanceof Exception cause) throw cause;
            throw wrapped;
        }
    }

    private Class<?> type(String name) throws ClassNotFoundException {
        return services().loader().loadClass(name);
    }

    Object minecraft() throws Exception {
        return type("net.minecraft.client.Minecraft").getMethod("func_71410_x").invoke(null);
    }

    /** The screen legacy Minecraft.currentScreen holds, or null. */
    Object current() throws Exception {
        Object minecraft = minecraft();
        return minecraft == null ? null
            : type("net.minecraft.client.Minecraft").getField("field_71462_r").get(minecraft);
    }

    /**
     * Closes a legacy screen as displayGuiScreen(null) would (onGuiClosed, currentScreen cleared)
     * without the legacy main-menu fallback; a screen that is no longer current is left alone.
     */
    void close(Object screen) throws Exception {
        legacy(() -> {
            if (current() != screen) return null;
            call(screen, "func_146281_b", new Class<?>[0]);
            type("net.minecraft.client.Minecraft").getField("field_71462_r").set(minecraft(), null);
            return null;
        });
    }

    /** Calls a GuiScreen method by SRG name, protected ones included, as the legacy screen class declares it. */
    Object call(Object screen, String name, Class<?>[] types, Object... arguments) throws Exception {
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(screen, arguments);
            } catch (NoSuchMethodException next) {
                // Keep looking in the superclass.
            }
        }
        throw new NoSuchMethodException(screen.getClass().getName() + "." + name);
    }

    /** setWorldAndResolution, which rebuilds the legacy buttons for the host screen size. */
    void resize(Object screen, int width, int height) throws Exception {
        legacy(() -> call(screen, "func_146280_a", new Class<?>[] {type("net.minecraft.client.Minecraft"),
            int.class, int.class}, minecraft(), width, height));
    }

    /** Draws the legacy screen under a capture and returns what it drew. */
    List<LegacyGuiGraphics.Command> draw(Object screen, int width, int height, int mouseX, int mouseY, float partial)
            throws Exception {
        try (LegacyGuiGraphics.Frame frame = LegacyGuiGraphics.begin(width, height)) {
            legacy(() -> call(screen, "func_73863_a", new Class<?>[] {int.class, int.class, float.class},
                mouseX, mouseY, partial));
            return frame.commands();
        }
    }

    void key(Object screen, char typed, int glfwKey) throws Exception {
        legacy(() -> call(screen, "func_73869_a", new Class<?>[] {char.class, int.class},
            typed, KEYS.getOrDefault(glfwKey, 0)));
    }

    /** Letters, digits and space typed with this key, as LWJGL reported them with the key. */
    static char typed(int glfwKey, int modifiers) {
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (glfwKey >= GLFW.GLFW_KEY_A && glfwKey <= GLFW.GLFW_KEY_Z) return (char) (shift ? glfwKey : glfwKey + 32);
        if (glfwKey >= GLFW.GLFW_KEY_0 && glfwKey <= GLFW.GLFW_KEY_9 && !shift || glfwKey == GLFW.GLFW_KEY_SPACE) return (char) glfwKey;
        return glfwKey == GLFW.GLFW_KEY_ENTER ? '\r' : glfwKey == GLFW.GLFW_KEY_BACKSPACE ? '\b' : glfwKey == GLFW.GLFW_KEY_TAB ? '\t' : 0;
    }

    void mouse(Object screen, String method, double x, double y, int button) throws Exception {
        legacy(() -> call(screen, method, new Class<?>[] {int.class, int.class, int.class},
            (int) x, (int) y, button));
    }

    /**
     * Builds the legacy client GUI of a device menu through FML's GUI handler, as a legacy client
     * would on the open-GUI packet, and makes it the legacy current screen. Null when the mod gives
     * no GUI for it on this side.
     */
    Object deviceGui(LegacyDeviceContainers.Descriptor device, int width, int height) throws Exception {
        return legacy(() -> {
            services().containers().preparePlayer();
            Class<?> minecraftType = type("net.minecraft.client.Minecraft");
            Object minecraft = minecraft();
            Object mod = type("cpw.mods.fml.common.Loader").getMethod("instance").invoke(null);
            Object container = ((Map<?, ?>) mod.getClass().getMethod("getIndexedModList").invoke(mod)).get(device.mod());
            if (container == null) return null;
            Class<?> registry = type("cpw.mods.fml.common.network.NetworkRegistry");
            Object gui = registry.getMethod("getLocalGuiContainer", type("cpw.mods.fml.common.ModContainer"),
                    type("net.minecraft.entity.player.EntityPlayer"), int.class, type("net.minecraft.world.World"),
                    int.class, int.class, int.class)
                .invoke(registry.getField("INSTANCE").get(null), container,
                    minecraftType.getField("field_71439_g").get(minecraft), device.id(),
                    minecraftType.getField("field_71441_e").get(minecraft), device.x(), device.y(), device.z());
            if (gui == null) return null;
            minecraftType.getField("field_71462_r").set(minecraft, gui);
            resize(gui, width, height);
            return gui;
        });
    }

    private void tick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) sync();
    }

    /**
     * Makes the host screen follow the legacy current screen: a new legacy screen is shown, and a
     * legacy screen that closed itself closes its host screen. Device GUIs belong to their menu
     * screen and are left to it.
     */
    void sync() {
        Minecraft minecraft = Minecraft.m_91087_();
        Object current;
        try {
            current = legacy(this::current);
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL cannot read the legacy current screen", failure);
            return;
        }
        Screen shown = minecraft.f_91080_;
        if (shown instanceof LegacyDeviceScreen) return;
        if (current == null) {
            if (shown instanceof LegacyScreen) minecraft.m_91152_(null);
            return;
        }
        if (!(shown instanceof LegacyScreen screen && screen.legacy == current))
            minecraft.m_91152_(new LegacyScreen(current));
    }

    /** A failure inside a legacy screen closes it rather than failing every frame after. */
    private void failed(Object screen, String action, Exception failure) {
        LogUtils.getLogger().error("MFCL legacy screen {} failed in {}", screen.getClass().getName(), action, failure);
        try {
            close(screen);
        } catch (Exception ignored) {
            // The host screen closes either way.
        }
        Minecraft.m_91087_().m_91152_(null);
    }

    /** The host screen standing for one legacy GuiScreen. */
    private final class LegacyScreen extends Screen {
        private final Object legacy;
        private List<LegacyGuiGraphics.Command> drawn;

        LegacyScreen(Object legacy) {
            super(Component.m_237119_());
            this.legacy = legacy;
        }

        private void capture(int mouseX, int mouseY, float partial) {
            try {
                drawn = draw(legacy, f_96543_, f_96544_, mouseX, mouseY, partial);
            } catch (Exception failure) {
                drawn = List.of();
                failed(legacy, "drawScreen", failure);
            }
        }

        /** Input may open another legacy screen or close this one, so the host follows at once. */
        private boolean input(String action, Callable<?> work) {
            try {
                work.call();
                sync();
            } catch (Exception failure) {
                failed(legacy, action, failure);
            }
            return true;
        }

        /** Runs while the host is still switching to this screen, so it does not sync. */
        @Override protected void m_7856_() {
            try {
                resize(legacy, f_96543_, f_96544_);
            } catch (Exception failure) {
                failed(legacy, "initGui", failure);
            }
        }

        @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
            capture(mouseX, mouseY, partial);
            LegacyGuiGraphics.draw(graphics, drawn);
        }

        @Override public void m_86600_() {
            input("updateScreen", () -> legacy(() -> call(legacy, "func_73876_c", new Class<?>[0])));
        }

        @Override public boolean m_7933_(int key, int scancode, int modifiers) {
            return input("keyTyped", () -> {
                key(legacy, typed(key, modifiers), key);
                return null;
            });
        }

        /** Characters that no key code carries (other layouts, input methods) arrive here alone. */
        @Override public boolean m_5534_(char typed, int modifiers) {
            if (typed < 128) return false;
            return input("keyTyped", () -> {
                key(legacy, typed, -1);
                return null;
            });
        }

        @Override public boolean m_6375_(double x, double y, int button) {
            return input("mouseClicked", () -> {
                mouse(legacy, "func_73864_a", x, y, button);
                return null;
            });
        }

        @Override public boolean m_6348_(double x, double y, int button) {
            return input("mouseMovedOrUp", () -> {
                mouse(legacy, "func_146286_b", x, y, button);
                return null;
            });
        }

        @Override public boolean m_7043_() {
            try {
                return (Boolean) legacy(() -> call(legacy, "func_73868_f", new Class<?>[0]));
            } catch (Exception failure) {
                return true;
            }
        }

        /** Closed from the host side (another host screen, leaving the world): close the legacy one too. */
        @Override public void m_7861_() {
            try {
                close(legacy);
            } catch (Exception failure) {
                LogUtils.getLogger().error("MFCL cannot close legacy screen {}", legacy.getClass().getName(), failure);
            }
        }
    }
}
