// Stand-in for Paper's AsyncScheduler: tasks off the main thread; delays are turned into ticks (20 per second).
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;
import standin.Scheduler;

public class AsyncScheduler {
    private final Scheduler scheduler;

    public AsyncScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    private static long ticks(long delay, TimeUnit unit) {
        if (delay < 0) {
            throw new IllegalArgumentException("Delay may not be < 0");
        }
        long millis = unit.toMillis(delay);
        // Rounds up to 50 ms ticks, so 120 ms gives 3; Paper keeps real-time delays.
        return millis / 50 + (millis % 50 == 0 ? 0 : 1);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period, TimeUnit unit) {
        if (period <= 0) {
            throw new IllegalArgumentException("Period may not be <= 0");
        }
        return scheduler.schedule(plugin, true, ticks(initialDelay, unit), Math.max(1, ticks(period, unit)), null, null,
                job -> task.accept(job.paper())).paper();
    }
}
