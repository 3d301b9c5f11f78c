// Stand-in for the Bukkit API's EventPriority: the order in which handlers run, LOWEST first.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
