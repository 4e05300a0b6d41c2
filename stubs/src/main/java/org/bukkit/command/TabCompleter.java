// Stand-in for the Paper API (stubs/): completes a plugin.yml command's arguments.
package org.bukkit.command;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suggests the argument being typed.
 */
public interface TabCompleter {

    @Nullable
    List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                               @NotNull String alias, @NotNull String[] args);
}
