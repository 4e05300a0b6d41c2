// Stand-in for the Paper API (stubs/): a click on a slot of an inventory screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * A click in an inventory screen.
 */
public final class InventoryClickEvent extends InventoryInteractEvent {

    public InventoryClickEvent(@NotNull HumanEntity who, @NotNull Inventory inventory) {
        super(who, inventory);
    }
}
