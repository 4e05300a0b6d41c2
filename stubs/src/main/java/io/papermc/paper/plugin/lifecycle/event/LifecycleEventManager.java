// Stand-in for the Paper API (stubs/): where a plugin registers lifecycle event handlers.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.handler.LifecycleEventHandler;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import org.jetbrains.annotations.NotNull;

/**
 * Takes handlers for lifecycle events.
 *
 * @param <O> the owner's type
 */
public interface LifecycleEventManager<O> {

    <E> void registerEventHandler(@NotNull LifecycleEventType<? super O, E> eventType,
                                  @NotNull LifecycleEventHandler<? super E> handler);
}
