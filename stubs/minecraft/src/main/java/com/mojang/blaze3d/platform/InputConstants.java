package com.mojang.blaze3d.platform;

import java.util.*;
import java.util.concurrent.*;

/** Stand-in for blaze3d's input constants: interned keys per type and code. */
public final class InputConstants {
    private InputConstants() {}
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();
        public Key m_84895_(int value) { return keys.computeIfAbsent(value, code -> new Key(this, code)); }
    }
    public static final class Key {
        private final Type type;
        private final int value;
        private Key(Type type, int value) { this.type = type; this.value = value; }
        public Type m_84868_() { return type; }
        public int m_84873_() { return value; }
        /**
         * Gives type:code, whereas the real Key gives its translation name.
         */
        @Override public String toString() { return type + ":" + value; }
    }
}
