// Stand-in for the Paper API (stubs/): a small set of item types.
package org.bukkit;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Item types, each with the largest stack it forms.
 */
public enum Material {
    AIR,
    STONE,
    DIRT,
    OAK_LOG,
    IRON_INGOT,
    GOLD_INGOT,
    DIAMOND,
    EMERALD,
    APPLE,
    BREAD,
    COOKED_BEEF,
    EXPERIENCE_BOTTLE,
    ENDER_PEARL(16),
    DIAMOND_SWORD(1),
    DIAMOND_PICKAXE(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * @param name a name such as "diamond" or "minecraft:diamond"
     * @return the type, or null when there is none of that name
     */
    @Nullable
    public static Material matchMaterial(@NotNull String name) {
        String key = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
