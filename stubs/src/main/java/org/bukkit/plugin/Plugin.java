// Stand-in for the Paper API (stubs/): a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * A plugin the server has loaded.
 */
public interface Plugin {

    @NotNull
    String getName();

    @NotNull
    File getDataFolder();

    @NotNull
    Logger getLogger();

    boolean isEnabled();

    @NotNull
    PluginDescriptionFile getDescription();
}
