// Stand-in for Paper's RegionScheduler: tasks on the region owning a location, here the main thread.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import standin.Scheduler;

public class RegionScheduler {
    private final Scheduler scheduler;

    public RegionScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public ScheduledTask runDelayed(Plugin plugin, Location location, Consumer<ScheduledTask> task, long delayTicks) {
        if (delayTicks < 1) {
            throw new IllegalArgumentException("Delay ticks may not be <= 0");
        }
        return scheduler.schedule(plugin, false, delayTicks, 0, null, null, job -> task.accept(job.paper())).paper();
    }
}
