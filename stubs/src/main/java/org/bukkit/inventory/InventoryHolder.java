// Stand-in for the Paper API (stubs/): what owns an inventory.
package org.bukkit.inventory;

import org.jetbrains.annotations.Nullable;

/**
 * The owner of an inventory.
 */
public interface InventoryHolder {

    @Nullable
    Inventory getInventory();
}
