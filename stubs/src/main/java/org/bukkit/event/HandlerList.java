// Stand-in for the Bukkit API's HandlerList: the per-event-class marker; the handlers live in PluginManager.
package org.bukkit.event;

public class HandlerList {
    public HandlerList() {
    }
}
