// Stand-in for the Bukkit API's Plugin: what the server and other plugins see of a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    FileConfiguration getConfig();

    InputStream getResource(String filename);

    void saveConfig();

    void saveDefaultConfig();

    void saveResource(String resourcePath, boolean replace);

    void reloadConfig();

    Server getServer();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    void onDisable();

    Logger getLogger();

    default ComponentLogger getComponentLogger() {
        return ComponentLogger.logger(getName());
    }

    String getName();
}
