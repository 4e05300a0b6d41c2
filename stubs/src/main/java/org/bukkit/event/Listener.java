// Stand-in for the Paper API (stubs/): marks a class whose @EventHandler methods take events.
package org.bukkit.event;

/**
 * Holds {@link EventHandler} methods.
 */
public interface Listener {
}
