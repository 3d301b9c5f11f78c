// Stand-in for the Bukkit API's EquipmentSlot: the hands and armor slots.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
