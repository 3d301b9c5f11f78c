// Stand-in for the Bukkit API's Keyed: something with a namespaced key.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
