// Stand-in for the Bukkit API's PersistentDataHolder: something that carries persistent data.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
