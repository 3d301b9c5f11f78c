// Stand-in for PlaceholderAPI's plugin class: the plugin named "PlaceholderAPI" that holds the registered expansions.
package me.clip.placeholderapi;

import me.clip.placeholderapi.expansion.manager.LocalExpansionManager;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    private static PlaceholderAPIPlugin instance;
    private final LocalExpansionManager localExpansionManager = new LocalExpansionManager();

    public PlaceholderAPIPlugin() {
        instance = this;
    }

    public static PlaceholderAPIPlugin getInstance() {
        return instance;
    }

    public LocalExpansionManager getLocalExpansionManager() {
        return localExpansionManager;
    }
}
