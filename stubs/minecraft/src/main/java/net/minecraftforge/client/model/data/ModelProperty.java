package net.minecraftforge.client.model.data;

/** Stand-in for Forge's model data key (compared by identity). */
public class ModelProperty<T> {}
