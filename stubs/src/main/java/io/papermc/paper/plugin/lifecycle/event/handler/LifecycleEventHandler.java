// Stand-in for the Paper API (stubs/): handles one lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.handler;

import org.jetbrains.annotations.NotNull;

/**
 * A lifecycle event handler.
 *
 * @param <E> the event
 */
@FunctionalInterface
public interface LifecycleEventHandler<E> {

    void run(@NotNull E event);
}
