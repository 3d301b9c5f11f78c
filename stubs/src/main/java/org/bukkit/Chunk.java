// Stand-in for the Bukkit API's Chunk: a 16x16 column of the in-memory world with persistent data.
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

public class Chunk implements PersistentDataHolder {
    private final PersistentDataContainer data = new PersistentDataContainer();

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
