// Stand-in for the Paper API (stubs/): an inventory screen closing.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * A player's inventory screen closed.
 */
public final class InventoryCloseEvent extends InventoryEvent {

    private final HumanEntity player;

    public InventoryCloseEvent(@NotNull HumanEntity player, @NotNull Inventory inventory) {
        super(inventory);
        this.player = player;
    }

    @NotNull
    public HumanEntity getPlayer() {
        return player;
    }
}
