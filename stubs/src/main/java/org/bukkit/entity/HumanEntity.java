// Stand-in for the Paper API (stubs/): a human in the world, with an inventory.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;

/**
 * A human that holds items and can have an inventory screen open.
 */
public interface HumanEntity extends CommandSender, InventoryHolder {

    @NotNull
    UUID getUniqueId();

    @NotNull
    PlayerInventory getInventory();

    @NotNull
    World getWorld();

    @NotNull
    Location getLocation();

    /**
     * Opens an inventory screen, closing the one open before.
     */
    void openInventory(@NotNull Inventory inventory);

    /**
     * Closes the open inventory screen, if any.
     */
    void closeInventory();
}
