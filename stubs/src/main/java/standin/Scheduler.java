// Stand-in for the server's tick loop: the queue of Bukkit and Paper tasks, run as ticks pass.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {
    private final Thread mainThread;
    private final List<Job> jobs = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "StandIn async worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public Scheduler(Thread mainThread) {
        this.mainThread = mainThread;
    }

    public final class Job implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final boolean async;
        private final long period;
        private final Entity entity;
        private final Runnable retired;
        private Runnable action;
        private long due;
        private volatile boolean cancelled;
        private ScheduledTask paper;

        private Job(Plugin owner, boolean async, long period, Entity entity, Runnable retired) {
            this.owner = owner;
            this.async = async;
            this.period = period;
            this.entity = entity;
            this.retired = retired;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }

        public synchronized ScheduledTask paper() {
            if (paper == null) {
                paper = new ScheduledTask();
            }
            return paper;
        }

        private void run(Runnable body) {
            try {
                body.run();
            } catch (Throwable ex) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", ex);
            }
        }
    }

    public Job schedule(Plugin plugin, boolean async, long delay, long period, Entity entity, Runnable retired, Consumer<Job> body) {
        if (plugin == null || body == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled: " + plugin.getName());
        }
        Job job = new Job(plugin, async, period, entity, retired);
        job.action = () -> body.accept(job);
        synchronized (this) {
            job.due = currentTick + Math.max(1, delay);
            jobs.add(job);
        }
        return job;
    }

    /**
     * Due tasks run only when tick() is called, not on a clock, and async tasks are run on worker
     * threads inside the tick, which waits up to 60 seconds for each; Bukkit's async tasks do not
     * hold up the main thread like this.
     */
    public void tick() {
        if (Thread.currentThread() != mainThread) {
            throw new IllegalStateException("Time passes on the main thread only");
        }
        List<Job> due;
        List<Job> gone = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            jobs.removeIf(Job::isCancelled);
            for (Job job : jobs) {
                if (job.entity != null && !job.entity.isValid()) {
                    gone.add(job);
                }
            }
            jobs.removeAll(gone);
            due = new ArrayList<>(jobs.stream().filter(job -> job.due <= currentTick)
                    .sorted(Comparator.comparingLong((Job job) -> job.due).thenComparingInt(job -> job.id)).toList());
            for (Job job : due) {
                if (job.period > 0) {
                    job.due = currentTick + job.period;
                } else {
                    jobs.remove(job);
                }
            }
        }
        for (Job job : gone) {
            job.cancelled = true;
            if (job.retired != null) {
                job.run(job.retired);
            }
        }
        List<Job> async = new ArrayList<>();
        for (Job job : due) {
            if (job.cancelled) {
                continue;
            }
            if (job.async) {
                async.add(job);
            } else if (job.entity != null && !job.entity.isValid()) {
                job.cancelled = true;
                synchronized (this) {
                    jobs.remove(job);
                }
                if (job.retired != null) {
                    job.run(job.retired);
                }
            } else {
                job.run(job.action);
            }
        }
        List<Future<?>> running = new ArrayList<>();
        for (Job job : async) {
            running.add(workers.submit(() -> job.run(job.action)));
        }
        for (int i = 0; i < running.size(); i++) {
            try {
                running.get(i).get(60, TimeUnit.SECONDS);
            } catch (TimeoutException ex) {
                async.get(i).owner.getLogger().warning("Async task #" + async.get(i).id + " is still running after 60 seconds");
            } catch (Exception ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void shutdown() {
        synchronized (this) {
            jobs.forEach(Job::cancel);
            jobs.clear();
        }
        workers.shutdownNow();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, false, 0, 0, null, null, job -> task.run());
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, false, delay, 0, null, null, job -> task.run());
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, true, delay, repeat(period), null, null, job -> task.run());
    }

    private static long repeat(long period) {
        return period == 0 ? 1 : Math.max(0, period);
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        jobs.stream().filter(job -> job.owner == plugin).forEach(Job::cancel);
    }
}
