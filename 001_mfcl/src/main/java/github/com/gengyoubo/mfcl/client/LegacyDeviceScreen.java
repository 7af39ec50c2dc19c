package github.com.gengyoubo.mfcl.client;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.content.LegacyDeviceMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * Client screen of a legacy device menu. The legacy GuiContainer the mod gives for the device
 * draws the background and handles its own buttons; the host draws and clicks the mirrored slots,
 * which sit where the legacy slots are, so clicks reach the legacy container on the server.
 */
public final class LegacyDeviceScreen extends AbstractContainerScreen<LegacyDeviceMenu> {
    private Object legacy;
    private boolean built;
    private List<LegacyGuiGraphics.Command> commands = List.of();

    public LegacyDeviceScreen(LegacyDeviceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** The legacy GuiContainer, or null when the mod has none for this device on the client. */
    Object legacy() {
        return legacy;
    }

    List<LegacyGuiGraphics.Command> commands() {
        return commands;
    }

    /** The legacy xSize and ySize place the host slots exactly as legacy guiLeft and guiTop place its own. */
    @Override protected void m_7856_() {
        ClientContainerBridge bridge = ClientContainerBridge.active();
        try {
            if (!built) legacy = bridge.deviceGui(f_97732_.descriptor(), f_96543_, f_96544_);
            else if (legacy != null) bridge.resize(legacy, f_96543_, f_96544_);
            if (legacy != null) {
                f_97726_ = size(bridge, "field_146999_f");
                f_97727_ = size(bridge, "field_147000_g");
            }
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL cannot build the original GUI for {}", f_97732_.descriptor(), failure);
            legacy = null;
        }
        built = true;
        super.m_7856_();
    }

    /** xSize and ySize are protected on the legacy GuiContainer. */
    private int size(ClientContainerBridge bridge, String field) throws Exception {
        var declared = bridge.services().loader().loadClass("net.minecraft.client.gui.inventory.GuiContainer")
            .getDeclaredField(field);
        declared.setAccessible(true);
        return declared.getInt(legacy);
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // A legacy GuiContainer dims the world itself (drawDefaultBackground).
        if (legacy == null) m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        m_280072_(graphics, mouseX, mouseY);
    }

    /** Without a legacy GUI the slots still work on a plain panel. */
    @Override protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        if (legacy != null) {
            try {
                commands = ClientContainerBridge.active().draw(legacy, f_96543_, f_96544_, mouseX, mouseY, partial);
            } catch (Exception failure) {
                LogUtils.getLogger().error("MFCL original GUI draw failed for {}", f_97732_.descriptor(), failure);
                legacy = null;
                commands = List.of();
            }
            LegacyGuiGraphics.draw(graphics, commands);
            return;
        }
        graphics.m_280509_(f_97735_, f_97736_, f_97735_ + f_97726_, f_97736_ + f_97727_, 0xFFC6C6C6);
    }

    /** The legacy foreground layer already wrote the device's labels. */
    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** Slot hit test as the host's own (one pixel of margin round the 16x16 slot), independent of rendering. */
    private boolean onSlot(double x, double y) {
        for (Slot slot : f_97732_.f_38839_) {
            int left = f_97735_ + slot.f_40220_;
            int top = f_97736_ + slot.f_40221_;
            if (x >= left - 1 && x < left + 17 && y >= top - 1 && y < top + 17) return true;
        }
        return false;
    }

    /** A click on a slot is the host's; anywhere else it goes to the legacy buttons and widgets. */
    @Override public boolean m_6375_(double x, double y, int button) {
        if (legacy != null && !onSlot(x, y)) try {
            ClientContainerBridge.active().mouse(legacy, "func_73864_a", x, y, button);
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL original GUI click failed for {}", f_97732_.descriptor(), failure);
        }
        return super.m_6375_(x, y, button);
    }

    @Override public boolean m_6348_(double x, double y, int button) {
        if (legacy != null && !onSlot(x, y)) try {
            ClientContainerBridge.active().mouse(legacy, "func_146286_b", x, y, button);
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL original GUI release failed for {}", f_97732_.descriptor(), failure);
        }
        return super.m_6348_(x, y, button);
    }

    /** Closing keys stay with the host; the rest reach the legacy screen (text fields, shortcuts). */
    @Override public boolean m_7933_(int key, int scancode, int modifiers) {
        if (super.m_7933_(key, scancode, modifiers)) return true;
        if (legacy == null) return false;
        try {
            ClientContainerBridge.active().key(legacy, ClientContainerBridge.typed(key, modifiers), key);
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL original GUI key failed for {}", f_97732_.descriptor(), failure);
        }
        return true;
    }

    @Override public void m_7861_() {
        super.m_7861_();
        if (legacy != null) try {
            ClientContainerBridge.active().close(legacy);
        } catch (Exception failure) {
            LogUtils.getLogger().error("MFCL original GUI close failed for {}", f_97732_.descriptor(), failure);
        }
    }
}
