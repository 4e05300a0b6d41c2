// Stand-in for the Paper API (stubs/): the base of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plugin loaded from a jar: its description, data folder, logger and embedded resources.
 */
public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private LifecycleEventManager<Plugin> lifecycleManager;
    private boolean enabled;

    /**
     * What the server's loader hands a plugin before enabling it (the stand-in's own step).
     */
    public final void init(@NotNull PluginDescriptionFile description, @NotNull File dataFolder,
                           @NotNull LifecycleEventManager<Plugin> lifecycleManager) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.lifecycleManager = lifecycleManager;
        this.logger = Logger.getLogger(description.getName());
    }

    /**
     * Enables or disables the plugin, calling {@link #onEnable()} or {@link #onDisable()}.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @NotNull
    @Override
    public final String getName() {
        return description.getName();
    }

    @NotNull
    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @NotNull
    @Override
    public final Logger getLogger() {
        return logger;
    }

    @NotNull
    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @NotNull
    public final LifecycleEventManager<Plugin> getLifecycleManager() {
        return lifecycleManager;
    }

    /**
     * @return this plugin's plugin.yml command of that name, or null
     */
    @Nullable
    public PluginCommand getCommand(@NotNull String name) {
        PluginCommand command = Bukkit.getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /**
     * @return a resource embedded in the plugin's jar, or null
     */
    @Nullable
    public InputStream getResource(@NotNull String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /**
     * Copies an embedded resource into the data folder; an existing file is kept unless replace.
     *
     * @throws IllegalArgumentException when the jar has no such resource
     */
    public void saveResource(@NotNull String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because "
                        + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }
}
