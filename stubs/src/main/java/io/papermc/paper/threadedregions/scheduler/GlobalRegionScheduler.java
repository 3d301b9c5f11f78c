// Stand-in for Paper's GlobalRegionScheduler: tasks on the global region, here the main thread.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;
import standin.Scheduler;

public class GlobalRegionScheduler {
    private final Scheduler scheduler;

    public GlobalRegionScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void execute(Plugin plugin, Runnable run) {
        scheduler.schedule(plugin, false, 1, 0, null, null, job -> run.run());
    }
}
