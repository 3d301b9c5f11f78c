// Stand-in for the Bukkit API's JavaPluginLoader: reads plugin.yml, creates the main class, enables and disables plugins.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    public JavaPlugin loadPlugin(File file) throws InvalidPluginException {
        PluginDescriptionFile description;
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry("plugin.yml");
            if (entry == null) {
                throw new InvalidPluginException("Jar " + file + " does not contain plugin.yml");
            }
            try (InputStream in = jar.getInputStream(entry)) {
                description = new PluginDescriptionFile(in);
            }
        } catch (IOException | InvalidDescriptionException ex) {
            throw new InvalidPluginException("Cannot read plugin.yml of " + file + ": " + ex.getMessage(), ex);
        }
        URLClassLoader loader;
        try {
            // Each plugin gets its own loader whose parent is the server's, so plugins cannot load
            // each other's classes, unlike Bukkit's shared plugin class loaders.
            loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, Server.class.getClassLoader());
        } catch (IOException ex) {
            throw new InvalidPluginException("Cannot open " + file, ex);
        }
        return create(description, loader);
    }

    public JavaPlugin loadPlugin(ClassLoader loader) throws InvalidPluginException {
        URL url = loader.getResource("plugin.yml");
        if (url == null) {
            throw new InvalidPluginException("No plugin.yml on the class path");
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            try (InputStream in = connection.getInputStream()) {
                return create(new PluginDescriptionFile(in), loader);
            }
        } catch (IOException | InvalidDescriptionException ex) {
            throw new InvalidPluginException("Cannot read plugin.yml: " + ex.getMessage(), ex);
        }
    }

    private JavaPlugin create(PluginDescriptionFile description, ClassLoader loader) throws InvalidPluginException {
        JavaPlugin plugin;
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            if (!JavaPlugin.class.isAssignableFrom(main)) {
                throw new InvalidPluginException("main class '" + description.getMain() + "' does not extend JavaPlugin");
            }
            plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError ex) {
            throw new InvalidPluginException("Cannot create main class '" + description.getMain() + "': " + ex, ex);
        }
        init(plugin, description, loader);
        return plugin;
    }

    public void initStandIn(JavaPlugin plugin, String name) {
        init(plugin, new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName()), null);
    }

    private void init(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(server, description, loader);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            Map<String, Object> values = entry.getValue();
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            if (values.get("usage") != null) {
                command.setUsage(values.get("usage").toString());
            }
            List<String> aliases = new ArrayList<>();
            if (values.get("aliases") instanceof List<?> list) {
                list.forEach(alias -> aliases.add(String.valueOf(alias)));
            } else if (values.get("aliases") != null) {
                aliases.add(values.get("aliases").toString());
            }
            command.setAliases(aliases);
            if (values.get("permission") != null) {
                command.setPermission(values.get("permission").toString());
            }
            if (values.get("permission-message") != null) {
                command.setPermissionMessage(values.get("permission-message").toString());
            }
            // Commands are registered at load here, unlike Bukkit, which registers them when the
            // plugin is enabled.
            server.getCommandMap().register(description.getName().toLowerCase(Locale.ROOT), command);
        }
        // A duplicate permission throws out of loading here, unlike Bukkit, which adds them on
        // enable and only logs a warning.
        description.getPermissions().forEach(server.getPluginManager()::addPermission);
    }

    public void enablePlugin(Plugin plugin) {
        // A plugin that is not a JavaPlugin is ignored and no PluginEnableEvent fires, unlike
        // Bukkit.
        if (plugin instanceof JavaPlugin java && !java.isEnabled()) {
            plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
            try {
                java.setEnabled(true);
            } catch (Throwable ex) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), ex);
                disablePlugin(plugin);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        // No PluginDisableEvent fires here, unlike Bukkit.
        if (plugin instanceof JavaPlugin java && java.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                java.setEnabled(false);
            } catch (Throwable ex) {
                plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
            }
            server.getScheduler().cancelTasks(plugin);
            server.getServicesManager().unregisterAll(plugin);
            server.getPluginManager().unregisterEvents(plugin);
        }
    }
}
