// Stand-in for the Paper API (stubs/): a command with its label and aliases.
package org.bukkit.command;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A named command.
 */
public class Command {

    private final String name;
    private final List<String> aliases;

    protected Command(@NotNull String name, @NotNull List<String> aliases) {
        this.name = name;
        this.aliases = List.copyOf(aliases);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<String> getAliases() {
        return aliases;
    }
}
