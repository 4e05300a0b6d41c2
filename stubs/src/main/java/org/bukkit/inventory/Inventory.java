// Stand-in for the Paper API (stubs/): a grid of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Slots of items, owned by a holder.
 */
public interface Inventory {

    void setItem(int index, @Nullable ItemStack item);

    /**
     * Adds the stacks, filling similar stacks first, then empty slots.
     *
     * @return what did not fit, by the index of its argument
     */
    @NotNull
    HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... items);

    /**
     * @return copies of the slots, null where empty
     */
    @Nullable
    ItemStack @NotNull [] getContents();

    @Nullable
    InventoryHolder getHolder();
}
