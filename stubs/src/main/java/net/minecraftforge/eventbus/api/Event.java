package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's Event, written for this mod: the base of every posted event, carrying the cancelled flag. */
public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
