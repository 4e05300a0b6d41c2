// Stand-in for the Paper API (stubs/): an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

/**
 * A player on the server.
 */
public interface Player extends HumanEntity {

    /**
     * Plays a sound, named by its key, to this player alone.
     */
    void playSound(@NotNull Location location, @NotNull String sound, float volume, float pitch);
}
