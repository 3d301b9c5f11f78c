// Stand-in for the Bukkit API's PersistentDataAdapterContext: creates nested containers for data types.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
