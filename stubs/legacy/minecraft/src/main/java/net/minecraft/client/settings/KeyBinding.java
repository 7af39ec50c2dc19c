package net.minecraft.client.settings;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: a named key with its category, code (LWJGL2; mouse = code - 100) and press state. */
public class KeyBinding {
    private static final List<KeyBinding> field_74516_a = new ArrayList<>();
    private final String description, category;
    private final int defaultCode;
    private int keyCode;
    private boolean field_74513_e;
    private int field_151474_i;

    public KeyBinding(String description, int code, String category) {
        this.description = description;
        this.category = category;
        defaultCode = keyCode = code;
        field_74516_a.add(this);
    }

    public String func_151464_g() { return description; }
    public String func_151466_e() { return category; }
    public int func_151469_h() { return defaultCode; }
    public int func_151463_i() { return keyCode; }
    public void func_151462_b(int code) { keyCode = code; }

    /**
     * Nothing in this class raises the press count, so this always returns false, while vanilla
     * key ticks add presses.
     */
    public boolean func_151468_f() { if (field_151474_i == 0) return false; field_151474_i--; return true; }

    public static void func_74508_b() { for (KeyBinding key : field_74516_a) { key.field_74513_e = false; key.field_151474_i = 0; } }
}
