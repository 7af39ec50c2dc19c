package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for FML's client setup event. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {}
