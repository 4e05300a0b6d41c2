// Stand-in for the Paper API (stubs/): a command declared in a plugin's plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A plugin.yml command, run by the executor its plugin sets.
 */
public final class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(@NotNull String name, @NotNull Plugin owner) {
        super(name);
        this.owner = owner;
    }

    @NotNull
    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(@Nullable CommandExecutor executor) {
        this.executor = executor;
    }

    @Nullable
    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setTabCompleter(@Nullable TabCompleter completer) {
        this.tabCompleter = completer;
    }

    @Nullable
    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }
}
