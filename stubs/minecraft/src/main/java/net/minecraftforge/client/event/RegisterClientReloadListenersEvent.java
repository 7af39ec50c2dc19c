package net.minecraftforge.client.event;

import java.util.*;
import net.minecraft.server.packs.resources.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's client reload listener registration. */
public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners;
    public RegisterClientReloadListenersEvent(List<PreparableReloadListener> listeners) { this.listeners = listeners; }
    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }
}
