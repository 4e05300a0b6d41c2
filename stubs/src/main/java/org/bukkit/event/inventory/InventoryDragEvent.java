// Stand-in for the Paper API (stubs/): items dragged across slots of an inventory screen.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * A drag over some slots.
 */
public final class InventoryDragEvent extends InventoryInteractEvent {

    private final Set<Integer> slots;

    public InventoryDragEvent(@NotNull HumanEntity who, @NotNull Inventory inventory, @NotNull Set<Integer> slots) {
        super(who, inventory);
        this.slots = Set.copyOf(slots);
    }

    @NotNull
    public Set<Integer> getRawSlots() {
        return slots;
    }
}
