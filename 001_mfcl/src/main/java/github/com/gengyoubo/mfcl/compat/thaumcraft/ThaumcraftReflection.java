/*
 * Provides small reflective helpers shared by the legacy compat classes: detecting the legacy
 * classes, reaching static singletons, checking that a packet targets the player's dimension
 * before binding it to that player, and logging a failure at most once per flag.
 */
package github.com.gengyoubo.mfcl.compat.thaumcraft;

import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyObjects;

import java.util.concurrent.atomic.AtomicBoolean;

final class ThaumcraftReflection
{
    private ThaumcraftReflection()
    {
    }

    static boolean present(ClassLoader loader)
    {
        // Looks up the class file as a resource instead of loading it, so absence gives false
        // without an exception or class initialisation.
        return loader.getResource("thaumcraft/common/Thaumcraft.class") != null;
    }

    static Object proxy(ClassLoader loader) throws Exception
    {
        return loader.loadClass("thaumcraft.common.Thaumcraft").getField("proxy").get(null);
    }

    static Object packetHandler(ClassLoader loader) throws Exception
    {
        return loader.loadClass("thaumcraft.common.lib.network.PacketHandler").getField("INSTANCE").get(null);
    }

    static void requireSameDimension(Object packet, Object player, String action) throws Exception
    {
        // Compares the packet's private dim field with the dimension of the player's world; a
        // mismatch throws with the action name prefixed.
        if (LegacyObjects.declaredField(packet, "dim").getInt(packet)
                != LegacyObjects.dimension(LegacyObjects.world(player)))
        {
            throw new IllegalArgumentException(action + " targets another dimension");
        }
    }

    static void bindPlayer(Object packet, Object player, String action) throws Exception
    {
        // The dimension check comes first, so a rejected packet keeps its original playerid; a
        // packet that passes is rewritten to carry this player's entity id.
        requireSameDimension(packet, player, action);
        LegacyObjects.declaredField(packet, "playerid").setInt(packet, LegacyObjects.entityId(player));
    }

    static void reportOnce(AtomicBoolean reported, String message, Throwable failure)
    {
        // compareAndSet lets only the first caller for a given flag log, even across threads;
        // later failures are dropped silently.
        if (reported.compareAndSet(false, true)) LogUtils.getLogger().error(message, failure);
    }
}
