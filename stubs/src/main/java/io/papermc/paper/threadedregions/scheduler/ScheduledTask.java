// Stand-in for Paper's ScheduledTask: a task of the region, global, async or entity scheduler.
package io.papermc.paper.threadedregions.scheduler;

public class ScheduledTask {
}
