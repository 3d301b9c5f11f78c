// Stand-in for the Bukkit API's PluginManager: the loaded plugins, their listeners and declared permissions.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {
    private final Server server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private volatile List<Handler> handlers = List.of();

    private record Handler(Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled, Plugin plugin) {
    }

    public PluginManager(Server server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    public JavaPlugin addStandIn(JavaPlugin plugin, String name) {
        checkName(name);
        loader.initStandIn(plugin, name);
        return load(plugin);
    }

    /**
     * Dependencies are not checked here, unlike Bukkit, which throws UnknownDependencyException
     * when a plugin named under depend is missing.
     */
    public JavaPlugin loadPlugin(File jar) throws InvalidPluginException {
        return load(loader.loadPlugin(jar));
    }

    public JavaPlugin loadPlugin(ClassLoader classPath) throws InvalidPluginException {
        return load(loader.loadPlugin(classPath));
    }

    private void checkName(String name) {
        if (getPlugin(name) != null) {
            throw new IllegalArgumentException("A plugin named " + name + " is already loaded");
        }
    }

    private JavaPlugin load(JavaPlugin plugin) {
        checkName(plugin.getName());
        synchronized (this) {
            plugins.add(plugin);
        }
        plugin.getLogger().info("Loading " + plugin.getDescription().getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error initializing " + plugin.getDescription().getFullName(), ex);
        }
        return plugin;
    }

    public synchronized Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    public synchronized Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        loader.enablePlugin(plugin);
    }

    public void disablePlugin(Plugin plugin) {
        loader.disablePlugin(plugin);
    }

    public void disablePlugins() {
        Plugin[] loaded = getPlugins();
        for (int i = loaded.length - 1; i >= 0; i--) {
            disablePlugin(loaded[i]);
        }
    }

    public synchronized void addPermission(Permission permission) {
        String name = permission.getName().toLowerCase(Locale.ROOT);
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        permissions.put(name, permission);
    }

    public synchronized Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    public synchronized Set<Permission> getDefaultPermissions(boolean op) {
        Set<Permission> result = new LinkedHashSet<>();
        for (Permission permission : permissions.values()) {
            if (permission.getDefault().getValue(op)) {
                result.add(permission);
            }
        }
        return result;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Throws IllegalStateException here, where Bukkit throws IllegalPluginAccessException.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        List<Handler> found = new ArrayList<>();
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            found.add(new Handler(listener, method, method.getParameterTypes()[0], annotation.priority(), annotation.ignoreCancelled(), plugin));
        }
        synchronized (this) {
            List<Handler> all = new ArrayList<>(handlers);
            all.addAll(found);
            all.sort(Comparator.comparing(Handler::priority));
            handlers = List.copyOf(all);
        }
    }

    public synchronized void unregisterEvents(Plugin plugin) {
        handlers = handlers.stream().filter(handler -> handler.plugin() != plugin).toList();
    }

    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (Handler handler : handlers) {
            // A handler here gets every event that is an instance of its parameter type, while
            // Bukkit calls only the handlers on the fired event's own HandlerList.
            if (!handler.type().isInstance(event) || !handler.plugin().isEnabled()) {
                continue;
            }
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException ex) {
                Throwable cause = ex instanceof InvocationTargetException target ? target.getCause() : ex;
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getDescription().getFullName(), cause);
            }
        }
    }
}
