// Stand-in for the Bukkit API's LootTable: a loot table known by its key.
package org.bukkit.loot;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public class LootTable implements Keyed {
    private final NamespacedKey key;

    public LootTable(NamespacedKey key) {
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
