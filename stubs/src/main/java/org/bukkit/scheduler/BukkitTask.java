// Stand-in for the Paper API (stubs/): a scheduled task.
package org.bukkit.scheduler;

/**
 * A task the scheduler took.
 */
public interface BukkitTask {

    int getTaskId();
}
