package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.*;
import net.minecraft.world.entity.animal.*;
import net.minecraft.world.level.*;

/** Stand-in for Minecraft 1.20.1: the horse family. */
public abstract class AbstractHorse extends Animal {
    /**
     * Adds no behaviour to Animal here, unlike the game's horses.
     */
    protected AbstractHorse(EntityType<?> type, Level level) { super(type, level); }
}
