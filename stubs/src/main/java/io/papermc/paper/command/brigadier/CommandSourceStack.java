// Stand-in for the Paper API (stubs/): who a Brigadier command runs for.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * The source of a Brigadier command.
 */
public interface CommandSourceStack {

    @NotNull
    CommandSender getSender();
}
