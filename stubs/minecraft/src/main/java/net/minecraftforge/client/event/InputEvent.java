package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's raw input events. */
public class InputEvent extends Event {
    public static class Key extends InputEvent {
        /**
         * The modifiers value is stored but cannot be read, unlike Forge, which has getModifiers.
         */
        private final int key, scanCode, action, modifiers;
        public Key(int key, int scanCode, int action, int modifiers) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
            this.modifiers = modifiers;
        }
        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }
}
