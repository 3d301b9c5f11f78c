// Stand-in for the Bukkit API's BukkitTask: a task in the scheduler's tick queue.
package org.bukkit.scheduler;

public interface BukkitTask {
}
