// Stand-in for the Bukkit API's ServicesManager: services that plugins provide to each other.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    /**
     * Priority is ignored, so getRegistration returns the first provider registered, unlike
     * Bukkit, which returns the highest-priority one.
     */
    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.add(new RegisteredServiceProvider<>(service, provider, plugin));
    }

    public synchronized void unregisterAll(Plugin plugin) {
        providers.removeIf(provider -> provider.getPlugin() == plugin);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.getService() == service) {
                return (RegisteredServiceProvider<T>) provider;
            }
        }
        return null;
    }

    public synchronized Collection<Class<?>> getKnownServices() {
        Collection<Class<?>> services = new LinkedHashSet<>();
        for (RegisteredServiceProvider<?> provider : providers) {
            services.add(provider.getService());
        }
        return services;
    }
}
