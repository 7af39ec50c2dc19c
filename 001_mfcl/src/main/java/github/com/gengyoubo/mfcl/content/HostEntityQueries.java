/*
 * Converts host entities into HostWorldAccess.Entity snapshots for the old world and writes
 * old-world motion back onto host entities. query collects the entities inside a box and snapshots
 * each one, dropping those that snapshot rejects. snapshot picks an old class name, consulting the
 * active ModernContentBridge's representations when one is active, and converts dropped items
 * through that same bridge. apply only acts on a ServerLevel.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyClientData;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Entity snapshots for the legacy world and motion updates back to host entities. */
public final class HostEntityQueries {

    private HostEntityQueries() {
    }

    public static List<HostWorldAccess.Entity> query(Level level, double minX, double minY, double minZ, double maxX,
            double maxY, double maxZ) {
        // Snapshots that come back null, dropped items without an old form, are filtered out, so
        // the list can be shorter than the host's entity list.
        return level.m_45933_(null, new AABB(minX, minY, minZ, maxX, maxY, maxZ)).stream()
                .map(entity -> snapshot(level, entity))
                .filter(Objects::nonNull)
                .toList();
    }

    public static HostWorldAccess.Entity snapshot(Level level, Entity entity) {
        // The first matching check picks the default name. For players, the level flag f_46443_
        // chooses the client player name when true. Then come items, horses and any living entity,
        // and the base entity name covers the rest.
        String type = entity instanceof Player
                ? (level.f_46443_ ? "net.minecraft.client.entity.EntityClientPlayerMP"
                        : "net.minecraft.entity.player.EntityPlayerMP")
                : entity instanceof ItemEntity ? "net.minecraft.entity.item.EntityItem"
                        : entity instanceof AbstractHorse
                                ? "net.minecraft.entity.passive.EntityHorse"
                                : entity instanceof LivingEntity ? "net.minecraft.entity.EntityLiving"
                                        : "net.minecraft.entity.Entity";
        // Only non-player entities can be overridden by a registered representation class name.
        if (!(entity instanceof Player) && ModernContentBridge.active() != null) {
            String represented = ModernContentBridge.active().hostRepresentations().entityClass(
                    BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString());
            // For a minecraft-namespace animal with no class yet, the representations are asked to
            // register the entity once, and the class lookup is retried.
            if (represented == null && entity instanceof Animal
                    && BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135827_().equals("minecraft")) {
                ModernContentBridge.active().hostRepresentations()
                        .entity(BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString());
                represented = ModernContentBridge.active().hostRepresentations().entityClass(
                        BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).toString());
            }
            if (represented != null)
                type = represented;
        }
        LegacyClientData.Stack item = null;
        if (entity instanceof ItemEntity drop) {
            // An UnsupportedOperationException, or a missing active bridge, leaves item null and
            // the entity is skipped; any other failure is wrapped and rethrown.
            try {
                if (ModernContentBridge.active() != null)
                    item = ModernContentBridge.active().gameplayStack(drop.m_32055_());
            } catch (UnsupportedOperationException ignored) {
                // Items without an old representation are left out of the snapshot.
            } catch (Exception failure) {
                throw new IllegalStateException("Cannot snapshot dropped item for the legacy world", failure);
            }
            if (item == null)
                return null;
        }
        Vec3 motion = entity.m_20184_();
        // The name is filled only for players, and the age and love values are 0 for entities that
        // aren't AgeableMob or Animal.
        return new HostWorldAccess.Entity(entity.m_20148_(), type,
                entity instanceof Player ? entity.m_7755_().getString() : "",
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                motion.f_82479_, motion.f_82480_, motion.f_82481_, entity.f_19789_,
                entity.m_20205_(), entity.m_20206_(), entity.m_6144_(), entity.m_6094_(), entity.m_19879_(),
                item,
                entity instanceof AgeableMob ageable ? ageable.m_146764_() : 0,
                entity instanceof Animal animal ? animal.m_27591_() : 0);
    }

    public static void apply(Level level, HostWorldAccess.Motion motion) {
        // Any level other than a ServerLevel returns without changing anything.
        if (!(level instanceof ServerLevel server))
            return;
        Entity entity = server.m_8791_(motion.id());
        // Missing entities, and those for which m_213877_ is true, are left untouched.
        if (entity != null && !entity.m_213877_()) {
            entity.m_20334_(motion.x(), motion.y(), motion.z());
            entity.f_19789_ = motion.fallDistance();
            entity.f_19864_ = true;
            // m_27595_ is called with null only for a positive love value and only when m_27593_
            // is false, so repeated updates don't call it again while that holds.
            if (motion.love() > 0 && entity instanceof Animal animal && !animal.m_27593_())
                animal.m_27595_(null);
        }
    }
}
