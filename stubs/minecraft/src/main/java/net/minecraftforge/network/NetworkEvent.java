package net.minecraftforge.network;

import java.util.concurrent.*;
import net.minecraft.client.*;
import net.minecraft.server.level.*;
import net.minecraftforge.eventbus.api.*;

/** Stand-in for Forge's network events. */
public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean handled;
        public Context(NetworkDirection direction, ServerPlayer sender) { this.direction = direction; this.sender = sender; }
        public ServerPlayer getSender() { return sender; }
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            return direction == NetworkDirection.PLAY_TO_SERVER ? sender.f_8924_.m_18707_(work) : Minecraft.m_91087_().m_18707_(work);
        }
        /**
         * Stores a flag nothing reads; Forge uses it to mark the message handled.
         */
        public void setPacketHandled(boolean handled) { this.handled = handled; }
    }
}
