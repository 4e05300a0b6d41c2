// Stand-in for the Paper API (stubs/): something that happened, handed to listeners.
package org.bukkit.event;

/**
 * The base of all events.
 */
public abstract class Event {
}
