package net.minecraft.client;

import com.mojang.blaze3d.platform.*;
import java.util.*;
import java.util.concurrent.*;
import net.minecraftforge.client.settings.*;

/** Stand-in for Minecraft 1.20.1's key binding: a bound key, a held flag and queued clicks. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final String name;
    private final String category;
    private final IKeyConflictContext context;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;
    public KeyMapping(String description, IKeyConflictContext context, InputConstants.Type type, int code, String category) {
        this.name = description;
        this.context = context;
        this.key = type.m_84895_(code);
        this.category = category;
        ALL.add(this);
    }
    public KeyMapping(String description, int keyCode, String category) {
        this(description, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
    }
    public static void m_90835_(InputConstants.Key key) { for (KeyMapping mapping : ALL) { if (mapping.key == key) mapping.clickCount++; } }
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == -1 ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }
    public boolean m_90859_() { if (clickCount == 0) return false; clickCount--; return true; }
    /**
     * Nothing in this stub sets isDown, so this is always false; in Minecraft, key presses set it
     * on the mapping.
     */
    public boolean m_90857_() { return isDown && context.isActive(); }
    public InputConstants.Key getKey() { return key; }
}
