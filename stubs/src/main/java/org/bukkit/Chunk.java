// Stand-in for the Bukkit API's Chunk: a 16x16 column of the in-memory world with persistent data.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

public class Chunk implements PersistentDataHolder {

    private final World world;
    private final int x;
    private final int z;
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public Block getBlock(int x, int y, int z) {
        return world.getBlockAt((this.x << 4) + (x & 15), y, (this.z << 4) + (z & 15));
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return "Chunk " + world.getName() + " " + x + "," + z;
    }
}
