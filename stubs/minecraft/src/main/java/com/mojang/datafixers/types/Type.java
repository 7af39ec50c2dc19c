package com.mojang.datafixers.types;

/** Stand-in for DataFixerUpper's data type descriptor (block entity types pass null, as mods do). */
public abstract class Type<A> {}
