// Stand-in for the Bukkit API's BarColor.
package org.bukkit.boss;

public enum BarColor {
    GREEN
}
