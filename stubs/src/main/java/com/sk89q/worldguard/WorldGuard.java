// Stand-in for WorldGuard's WorldGuard: the entry point to the flag registry and the platform's regions.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private volatile FlagRegistry flagRegistry = new FlagRegistry();
    private volatile WorldGuardPlatform platform;

    private WorldGuard() {
    }

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public WorldGuardPlatform getPlatform() {
        if (platform == null) throw new IllegalStateException("WorldGuard is not enabled, unable to access the platform.");
        return platform;
    }

    // A new platform is a new WorldGuard start, so it comes with a new flag registry.
    public void setPlatform(WorldGuardPlatform platform) {
        this.platform = platform;
        this.flagRegistry = new FlagRegistry();
    }
}
