package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.*;

/** Stand-in for FML 1.7.10: fired on the FML bus after the client read key or mouse input. */
public class InputEvent extends Event {
    public static class KeyInputEvent extends InputEvent { }

}
