// Stand-in for the Paper API (stubs/): a player acting in an inventory screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * A click or a drag, which a listener can cancel.
 */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {

    private final HumanEntity who;
    private boolean cancelled;

    protected InventoryInteractEvent(@NotNull HumanEntity who, @NotNull Inventory inventory) {
        super(inventory);
        this.who = who;
    }

    @NotNull
    public HumanEntity getWhoClicked() {
        return who;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
