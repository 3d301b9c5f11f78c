// Stand-in for Paper's ScheduledTask: a task of the region, global, async or entity scheduler.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;
import standin.Scheduler;

public class ScheduledTask {
    private final Scheduler.Job job;

    public ScheduledTask(Scheduler.Job job) {
        this.job = job;
    }

    public Plugin getOwningPlugin() {
        return job.getOwner();
    }

    public boolean isCancelled() {
        return job.isCancelled();
    }

    public CancelledState cancel() {
        if (job.isCancelled()) {
            return job.isRepeating() ? CancelledState.NEXT_RUNS_CANCELLED_ALREADY : CancelledState.CANCELLED_ALREADY;
        }
        if (!job.isRepeating() && job.hasRun()) {
            return CancelledState.ALREADY_EXECUTED;
        }
        boolean running = job.isRunning();
        job.cancel();
        if (running) {
            return job.isRepeating() ? CancelledState.NEXT_RUNS_CANCELLED : CancelledState.RUNNING;
        }
        return CancelledState.CANCELLED_BY_CALLER;
    }

    public enum CancelledState {
        CANCELLED_BY_CALLER, CANCELLED_ALREADY, RUNNING, ALREADY_EXECUTED, NEXT_RUNS_CANCELLED, NEXT_RUNS_CANCELLED_ALREADY
    }
}
