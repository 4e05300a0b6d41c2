// Stand-in for the Paper API (stubs/): a command with its name.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

/**
 * A named command.
 */
public class Command {

    private final String name;

    protected Command(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }
}
