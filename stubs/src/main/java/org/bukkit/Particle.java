// Stand-in for the Bukkit API's Particle: the particles the plugin spawns.
package org.bukkit;

public enum Particle {
    BLOCK, SPLASH
}
