// Stand-in for the Paper API (stubs/): an event about an open inventory screen.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * An event in an inventory screen.
 */
public abstract class InventoryEvent extends Event {

    private final Inventory inventory;

    protected InventoryEvent(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }

    /**
     * @return the screen's upper inventory, the one that was opened
     */
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }
}
