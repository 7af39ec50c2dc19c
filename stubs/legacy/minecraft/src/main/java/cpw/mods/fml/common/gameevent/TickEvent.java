/*
 * Only client, render and server subclasses exist; FML also has world and player tick events.
 */
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.*;
import cpw.mods.fml.relauncher.*;

/** Stand-in for FML 1.7.10: tick events at the start and end of each tick. */
public class TickEvent extends Event {
    public enum Type { WORLD, PLAYER, CLIENT, SERVER, RENDER }

    public enum Phase { START, END }

    public final Type type;
    public final Side side;
    public final Phase phase;

    public TickEvent(Type type, Side side, Phase phase) { this.type = type; this.side = side; this.phase = phase; }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(Type.CLIENT, Side.CLIENT, phase); }
    }

    public static class RenderTickEvent extends TickEvent {
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime) { super(Type.RENDER, Side.CLIENT, phase); this.renderTickTime = renderTickTime; }
    }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) { super(Type.SERVER, Side.SERVER, phase); }
    }


}
