package org.bukkit.event;

/** Stand-in for the Paper API: an event a handler can cancel, so the server does not carry it out. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
