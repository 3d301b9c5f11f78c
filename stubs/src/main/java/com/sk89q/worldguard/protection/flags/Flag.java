// Stand-in for WorldGuard's Flag: a named region setting.
package com.sk89q.worldguard.protection.flags;

public class Flag<T> {
    private final String name;

    public Flag(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
