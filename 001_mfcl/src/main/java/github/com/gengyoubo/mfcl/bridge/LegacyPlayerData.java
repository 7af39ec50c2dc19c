package github.com.gengyoubo.mfcl.bridge;

/**
 * A legacy player's persistent data as compressed NBT bytes: the Forge entity data under
 * "ForgeData" plus the sections the player-state hooks save.
 */
public final class LegacyPlayerData {
    /** Same read cap as LegacyTiles uses for tile data (8 MiB). */
    private static final long LIMIT = 8_388_608L;

    private final LegacyServices services;

    public LegacyPlayerData(LegacyServices services) {
        this.services = services;
    }

    public byte[] read(Object player) throws Exception {
        return services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> nbt = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
            Object data = nbt.getConstructor().newInstance();
            Object forge = loader.loadClass("net.minecraft.entity.Entity").getMethod("getEntityData").invoke(player);
            nbt.getMethod("func_74782_a", String.class, loader.loadClass("net.minecraft.nbt.NBTBase"))
                    .invoke(data, "ForgeData", forge);
            services.playerState().save(player, data);
            return (byte[]) loader.loadClass("net.minecraft.nbt.CompressedStreamTools")
                    .getMethod("func_74798_a", nbt).invoke(null, data);
        });
    }

    /** Replaces the Forge entity data when the bytes carry it, then lets the hooks load theirs. */
    public void write(Object player, byte[] data) throws Exception {
        services.items().inLegacy(() -> {
            ClassLoader loader = services.loader();
            Class<?> nbt = loader.loadClass("net.minecraft.nbt.NBTTagCompound");
            Class<?> sizeType = loader.loadClass("net.minecraft.nbt.NBTSizeTracker");
            Object compound = loader.loadClass("net.minecraft.nbt.CompressedStreamTools")
                    .getMethod("func_152457_a", byte[].class, sizeType)
                    .invoke(null, data, sizeType.getConstructor(long.class).newInstance(LIMIT));
            if ((Boolean) nbt.getMethod("func_74764_b", String.class).invoke(compound, "ForgeData")) {
                var field = loader.loadClass("net.minecraft.entity.Entity").getDeclaredField("customEntityData");
                field.setAccessible(true);
                field.set(player, nbt.getMethod("func_74775_l", String.class).invoke(compound, "ForgeData"));
            }
            services.playerState().load(player, compound);
            return null;
        });
    }
}
