// Stand-in for the Paper API (stubs/): a stack of items of one type.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.jetbrains.annotations.NotNull;

/**
 * A type and an amount; saved to YAML through {@link #serialize()} and {@link #deserialize(Map)}.
 */
public class ItemStack implements Cloneable, ConfigurationSerializable {

    private final Material type;
    private int amount;

    public ItemStack(@NotNull Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
    }

    @NotNull
    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /**
     * @return whether the two stack together, amount aside
     */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type;
    }

    @Override
    public ItemStack clone() {
        try {
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @NotNull
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) {
            map.put("amount", amount);
        }
        return map;
    }

    /**
     * Rebuilds a stack from {@link #serialize()}'s map.
     *
     * @throws IllegalArgumentException when the type is unknown
     */
    @NotNull
    public static ItemStack deserialize(@NotNull Map<String, Object> args) {
        Material type = Material.matchMaterial(String.valueOf(args.get("type")));
        if (type == null) {
            throw new IllegalArgumentException("Unknown item type: " + args.get("type"));
        }
        Object amount = args.get("amount");
        return new ItemStack(type, amount instanceof Number n ? n.intValue() : 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.type == type && other.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount);
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
