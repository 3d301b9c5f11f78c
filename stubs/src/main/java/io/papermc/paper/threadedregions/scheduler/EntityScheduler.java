// Stand-in for Paper's EntityScheduler: tasks that follow an entity; once it is gone they retire instead of running.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import standin.Scheduler;

public class EntityScheduler {
    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    private static Scheduler scheduler() {
        return (Scheduler) Bukkit.getScheduler();
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return runDelayed(plugin, task, retired, 1);
    }

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delayTicks) {
        if (delayTicks < 1) {
            throw new IllegalArgumentException("Delay ticks may not be <= 0");
        }
        // Null here for any invalid entity, dead ones included; Paper returns null only for a
        // removed entity.
        if (!entity.isValid()) {
            return null;
        }
        return scheduler().schedule(plugin, false, delayTicks, 0, entity, retired, job -> task.accept(job.paper())).paper();
    }
}
