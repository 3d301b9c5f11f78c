// Stand-in for the Bukkit API's EquipmentSlot: the slot an item is used from.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND }
