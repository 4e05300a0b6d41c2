// Stand-in for the Paper API (stubs/): a click on a slot of an inventory screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * A click on one slot.
 */
public final class InventoryClickEvent extends InventoryInteractEvent {

    private final int slot;

    public InventoryClickEvent(@NotNull HumanEntity who, @NotNull Inventory inventory, int slot) {
        super(who, inventory);
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}
