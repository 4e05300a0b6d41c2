// Stand-in for the Paper API (stubs/): the server's interface, implemented by standin.StandInServer.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server, as {@link Bukkit} hands on to it.
 */
public interface Server {

    @NotNull
    PluginManager getPluginManager();

    @NotNull
    BukkitScheduler getScheduler();

    @NotNull
    Collection<? extends Player> getOnlinePlayers();

    @NotNull
    CommandSender getConsoleSender();

    @Nullable
    Player getPlayer(@NotNull UUID id);

    @NotNull
    Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title);

    boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine);

    @NotNull
    String getVersion();

    /**
     * @return the plugin.yml command of that name or alias, or null
     */
    @Nullable
    PluginCommand getPluginCommand(@NotNull String name);
}
