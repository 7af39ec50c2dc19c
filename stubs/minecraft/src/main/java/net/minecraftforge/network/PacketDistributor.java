package net.minecraftforge.network;

import java.util.*;
import java.util.function.*;
import net.minecraft.server.*;
import net.minecraft.server.level.*;
import net.minecraftforge.server.*;

/** Stand-in for Forge's message targets. */
public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(null);
    private final Function<T, List<ServerPlayer>> players;
    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }
    public PacketTarget with(Supplier<T> input) { return new PacketTarget(players == null ? null : () -> players.apply(input.get())); }
    /**
     * Lazy recipient list only, null for SERVER; Forge's target wraps a packet sender.
     */
    public record PacketTarget(Supplier<List<ServerPlayer>> players) {}
}
