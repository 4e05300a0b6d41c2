// Stand-in for the Paper API (stubs/): the one world, which only takes dropped items.
package org.bukkit;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * A world that items can be dropped into.
 */
public interface World {

    /**
     * Drops an item at a location, as a player's overflow falls at their feet.
     */
    void dropItemNaturally(@NotNull Location location, @NotNull ItemStack item);
}
