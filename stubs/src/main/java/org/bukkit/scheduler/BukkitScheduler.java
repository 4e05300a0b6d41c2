// Stand-in for the Paper API (stubs/): runs tasks on the main thread or off it.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Schedules plugin tasks.
 */
public interface BukkitScheduler {

    /**
     * Runs the task on the main thread, after what it is doing now.
     */
    @NotNull
    BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task);

    /**
     * Runs the task on another thread.
     */
    @NotNull
    BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task);
}
