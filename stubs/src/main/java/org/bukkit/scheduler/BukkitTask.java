// Stand-in for the Bukkit API's BukkitTask: a task in the scheduler's tick queue.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
    int getTaskId();

    Plugin getOwner();

    boolean isSync();

    boolean isCancelled();

    void cancel();
}
