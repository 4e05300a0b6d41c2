// Stand-in for the Paper server (stubs/): a chest screen's or a player's inventory.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Slots of items with their holder and title; a player's has 36 slots.
 */
public final class StandInInventory implements PlayerInventory {

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    StandInInventory(@Nullable InventoryHolder holder, int size, @NotNull String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    /**
     * Paper's Inventory interface has no title getter, as the title belongs to the open view; in
     * this stub the title is kept on the inventory itself.
     */
    @NotNull
    public String getTitle() {
        return title;
    }

    public int getSize() {
        return slots.length;
    }

    @Override
    public void setItem(int index, @Nullable ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    @NotNull
    @Override
    public HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int left = item.getAmount();
            // First onto similar stacks, then into empty slots, each up to the stack limit.
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int s = 0; s < slots.length && left > 0; s++) {
                    if (pass == 0 ? item.isSimilar(slots[s]) : slots[s] == null) {
                        int have = slots[s] == null ? 0 : slots[s].getAmount();
                        int put = Math.min(left, item.getMaxStackSize() - have);
                        if (put > 0) {
                            slots[s] = item.clone();
                            slots[s].setAmount(have + put);
                            left -= put;
                        }
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Nullable
    @Override
    public ItemStack @NotNull [] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            copy[i] = slots[i] == null ? null : slots[i].clone();
        }
        return copy;
    }

    @Nullable
    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /**
     * @return the items by slot, as "0: DIAMOND x5, 3: APPLE x1", or "(empty)"
     */
    @NotNull
    public String describe() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                items.add(i + ": " + slots[i]);
            }
        }
        return items.isEmpty() ? "(empty)" : String.join(", ", items);
    }
}
