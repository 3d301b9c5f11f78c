// Stand-in for the Bukkit API's ServicePriority: which of several providers of a service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
