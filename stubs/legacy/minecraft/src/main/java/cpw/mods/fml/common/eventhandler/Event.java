package cpw.mods.fml.common.eventhandler;

/** Stand-in for FML 1.7.10: an event on an EventBus. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() { return canceled; }
}
