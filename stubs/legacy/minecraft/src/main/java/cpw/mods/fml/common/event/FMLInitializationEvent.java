package cpw.mods.fml.common.event;

/** Stand-in for FML 1.7.10: init. */
public class FMLInitializationEvent extends FMLEvent {
}
