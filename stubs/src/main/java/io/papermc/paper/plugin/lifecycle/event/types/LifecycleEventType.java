// Stand-in for the Paper API (stubs/): a kind of lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.types;

/**
 * A lifecycle event's kind.
 *
 * @param <O> who may register for it
 * @param <E> the event handed to handlers
 */
public final class LifecycleEventType<O, E> {

    LifecycleEventType() {
    }
}
