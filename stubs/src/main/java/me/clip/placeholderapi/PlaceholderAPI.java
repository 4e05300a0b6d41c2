// Stand-in for PlaceholderAPI (stubs/): fills the player placeholders it knows.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Fills %...% placeholders; unknown ones are left as they are.
 */
public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    @NotNull
    public static String setPlaceholders(@NotNull Player player, @NotNull String text) {
        return text.replace("%player_name%", player.getName());
    }
}
