package net.minecraft.client.settings;

import java.util.*;

/** Stand-in for Minecraft 1.7.10: the client options; the public KeyBinding fields are the vanilla bindings. */
public class GameSettings {
    public KeyBinding keyBindForward = new KeyBinding("key.forward", 17, "key.categories.movement"),
        keyBindLeft = new KeyBinding("key.left", 30, "key.categories.movement"), keyBindBack = new KeyBinding("key.back", 31, "key.categories.movement"),
        keyBindRight = new KeyBinding("key.right", 32, "key.categories.movement"), keyBindJump = new KeyBinding("key.jump", 57, "key.categories.movement"),
        keyBindSneak = new KeyBinding("key.sneak", 42, "key.categories.movement"), keyBindInventory = new KeyBinding("key.inventory", 18, "key.categories.inventory"),
        keyBindUseItem = new KeyBinding("key.use", -99, "key.categories.gameplay"), keyBindAttack = new KeyBinding("key.attack", -100, "key.categories.gameplay"),
        keyBindDrop = new KeyBinding("key.drop", 16, "key.categories.gameplay"), keyBindChat = new KeyBinding("key.chat", 20, "key.categories.multiplayer");
    /**
     * This is a growable List, where vanilla holds a KeyBinding array, and vanilla also has more
     * bindings, such as sprint.
     */
    public final List<KeyBinding> keyBindings = new ArrayList<>(List.of(keyBindForward, keyBindLeft, keyBindBack, keyBindRight,
        keyBindJump, keyBindSneak, keyBindInventory, keyBindUseItem, keyBindAttack, keyBindDrop, keyBindChat));
}
