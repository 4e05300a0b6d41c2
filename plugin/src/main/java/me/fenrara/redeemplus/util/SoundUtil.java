package me.fenrara.redeemplus.util;

import java.util.logging.Logger;

import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Plays configured sounds, written as "key [volume] [pitch]", for example
 * "entity.player.levelup 1.0 1.5" or "minecraft:block.note_block.pling".
 */
public final class SoundUtil {

    private SoundUtil() {
    }

    /**
     * Plays the sound to the player where the player stands. An empty string plays nothing; a
     * malformed one is logged as a warning and plays nothing.
     */
    public static void play(@NotNull Player player, @NotNull String sound, @NotNull Logger logger) {
        if (sound.isBlank()) {
            return;
        }
        String[] parts = sound.trim().split("\\s+");
        try {
            if (parts.length > 3) {
                throw new IllegalArgumentException("expected a key, a volume and a pitch at most");
            }
            // Key.key checks the namespaced form and defaults the namespace to minecraft.
            String key = Key.key(parts[0]).asString();
            float volume = parts.length > 1 ? Float.parseFloat(parts[1]) : 1.0f;
            float pitch = parts.length > 2 ? Float.parseFloat(parts[2]) : 1.0f;
            player.playSound(player.getLocation(), key, volume, pitch);
        } catch (InvalidKeyException | IllegalArgumentException e) {
            logger.warning("Invalid sound '" + sound + "': " + e.getMessage());
        }
    }
}
