// Stand-in for WorldGuard's Bukkit plugin: the plugin named "WorldGuard"; it closes flag registration when enabled.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public WorldGuardPlugin() {
        instance = this;
        WorldGuard.getInstance().setPlatform(new WorldGuardPlatform());
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    @Override
    public void onEnable() {
        WorldGuard.getInstance().getFlagRegistry().setInitialized(true);
    }

    /**
     * Ignores the player and returns an empty LocalPlayer; WorldGuard wraps the given player.
     */
    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer();
    }
}
