// Stand-in for the Paper API (stubs/): whoever runs a command, a player or the console.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

/**
 * A player or the console.
 */
public interface CommandSender {

    void sendMessage(@NotNull Component message);

    boolean hasPermission(@NotNull String name);

    @NotNull
    String getName();
}
