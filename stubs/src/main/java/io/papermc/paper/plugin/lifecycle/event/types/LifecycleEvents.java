// Stand-in for the Paper API (stubs/): the lifecycle events a plugin can handle.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

import org.bukkit.plugin.Plugin;

/**
 * Lifecycle event kinds.
 */
public final class LifecycleEvents {

    /**
     * Fired when the server builds its command tree; handlers register Brigadier commands.
     */
    public static final LifecycleEventType<Plugin, ReloadableRegistrarEvent<Commands>> COMMANDS =
            new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}
