package net.minecraft.world.level.storage.loot;

import java.util.*;
import net.minecraft.server.level.*;
import net.minecraft.world.level.storage.loot.parameters.*;

/** Stand-in for Minecraft 1.20.1: inputs of a loot roll. */
public class LootParams {
    private LootParams() {}
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        public Builder(ServerLevel level) { this.level = level; }
        public ServerLevel m_287258_() { return level; }
        public <T> Builder m_287286_(LootContextParam<T> param, T value) { params.put(param, value); return this; }
        /**
         * Returns null for a parameter that was never set, where Minecraft's builder throws.
         */
        @SuppressWarnings("unchecked") public <T> T m_287159_(LootContextParam<T> param) { return (T) params.get(param); }
    }
}
