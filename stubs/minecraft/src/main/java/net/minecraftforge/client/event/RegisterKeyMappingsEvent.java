package net.minecraftforge.client.event;

import net.minecraft.client.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's key mapping registration: registered mappings join the options' key list. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;
    public RegisterKeyMappingsEvent(Options options) { this.options = options; }
    public void register(KeyMapping mapping) { options.f_92059_.add(mapping); }
}
