// Stand-in for the Paper API (stubs/): a player's own 36 slots.
package org.bukkit.inventory;

/**
 * The inventory a player carries.
 */
public interface PlayerInventory extends Inventory {
}
