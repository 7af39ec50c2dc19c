package cpw.mods.fml.common.event;

/** Stand-in for FML 1.7.10: post-init. */
public class FMLPostInitializationEvent extends FMLEvent {
}
