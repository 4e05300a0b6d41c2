// Stand-in for the Paper API (stubs/): an event that a listener can stop.
package org.bukkit.event;

/**
 * An event that can be cancelled.
 */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
