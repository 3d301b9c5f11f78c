// Stand-in for the Bukkit API's Plugin: what the server and other plugins see of a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import net.kyori.adventure.text.logger.slf4j.ComponentLogger;

public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    InputStream getResource(String filename);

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
