package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for FML's common setup event. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
