// Stand-in for the Paper API (stubs/): the plugins present and the listeners they registered.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds plugins and takes listeners.
 */
public interface PluginManager {

    /**
     * Registers every {@link org.bukkit.event.EventHandler} method of the listener.
     */
    void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin);

    /**
     * @return the plugin of that name, or null when none is present
     */
    @Nullable
    Plugin getPlugin(@NotNull String name);
}
