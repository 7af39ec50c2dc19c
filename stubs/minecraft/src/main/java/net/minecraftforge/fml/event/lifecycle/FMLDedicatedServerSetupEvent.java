package net.minecraftforge.fml.event.lifecycle;

/** Stand-in for FML's dedicated server setup event. */
public class FMLDedicatedServerSetupEvent extends ParallelDispatchEvent {}
