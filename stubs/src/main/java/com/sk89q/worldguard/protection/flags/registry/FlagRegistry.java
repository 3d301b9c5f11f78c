// Stand-in for WorldGuard's FlagRegistry: the flags by case-insensitive name; closed once WorldGuard is enabled.
package com.sk89q.worldguard.protection.flags.registry;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldguard.protection.flags.Flag;

public class FlagRegistry {
    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();
    private volatile boolean initialized;

    public synchronized void register(Flag<?> flag) throws FlagConflictException {
        if (initialized) throw new IllegalStateException("New flags cannot be registered at this time");
        String key = flag.getName().toLowerCase(Locale.ROOT);
        if (flags.containsKey(key)) throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        flags.put(key, flag);
    }

    public Flag<?> get(String name) {
        return flags.get(name.toLowerCase(Locale.ROOT));
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
