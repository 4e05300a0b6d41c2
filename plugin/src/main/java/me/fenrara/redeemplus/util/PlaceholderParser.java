package me.fenrara.redeemplus.util;

import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Fills placeholders: the plugin's own {key} placeholders, and a player's.
 */
public final class PlaceholderParser {

    private PlaceholderParser() {
    }

    /**
     * Puts each value in place of its {key}.
     */
    @NotNull
    public static String applyCustomPlaceholders(@NotNull String text, @NotNull Map<String, String> placeholders) {
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }

    /**
     * Fills {player} with the player's name and, when PlaceholderAPI is present, its %...%
     * placeholders.
     */
    @NotNull
    public static String parse(@NotNull Player player, @NotNull String text) {
        String result = text.replace("{player}", player.getName());
        // PlaceholderAPI's class is only touched when the plugin is present, so the server needs
        // it on the class path only then.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            result = PlaceholderAPI.setPlaceholders(player, result);
        }
        return result;
    }
}
