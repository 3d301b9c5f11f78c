// Stand-in for the Bukkit API's DragType: how a drag spreads the cursor's items.
package org.bukkit.event.inventory;

public enum DragType { SINGLE, EVEN }
