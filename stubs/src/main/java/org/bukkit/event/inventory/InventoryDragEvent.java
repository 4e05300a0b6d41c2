// Stand-in for the Paper API (stubs/): items dragged across slots of an inventory screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * A drag across slots of an inventory screen.
 */
public final class InventoryDragEvent extends InventoryInteractEvent {

    public InventoryDragEvent(@NotNull HumanEntity who, @NotNull Inventory inventory) {
        super(who, inventory);
    }
}
