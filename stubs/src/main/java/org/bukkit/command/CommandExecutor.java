// Stand-in for the Paper API (stubs/): runs a plugin.yml command.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a command.
 */
public interface CommandExecutor {

    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                      @NotNull String label, @NotNull String[] args);
}
