package github.com.gengyoubo.mfcl.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Gives shared code access to the client's local player. */
public final class LocalPlayerAccess {
    private LocalPlayerAccess() {
    }

    public static Player player() {
        // Can be null, as the focus check in tick allows for.
        return Minecraft.m_91087_().f_91074_;
    }
}
