// Stand-in for the Bukkit API's Beehive: the state of a bee nest or hive with the bees inside.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Bee;

/**
 * Bees are kept only as a count per position in the World, and capacity is fixed at 3. Released
 * bees are therefore new Bee objects with only their hive set, unlike Bukkit, which keeps each
 * bee's data.
 */
public class Beehive extends BlockState {

    private int bees;

    public Beehive(Block block, BlockData data, int bees) {
        super(block, data);
        this.bees = bees;
    }

    public int getEntityCount() {
        return bees;
    }

    public int getMaxEntities() {
        return 3;
    }

    public void addEntity(Bee entity) {
        Block block = getBlock();
        World world = block.getWorld();
        int inside = world.beesAt(block.getX(), block.getY(), block.getZ());
        if (inside >= getMaxEntities()) {
            return;
        }
        entity.setHive(block.getLocation());
        if (entity.isValid()) {
            entity.remove();
        }
        world.setBeesAt(block.getX(), block.getY(), block.getZ(), inside + 1);
        bees = inside + 1;
    }

    public List<Bee> releaseEntities() {
        Block block = getBlock();
        World world = block.getWorld();
        int inside = world.beesAt(block.getX(), block.getY(), block.getZ());
        world.setBeesAt(block.getX(), block.getY(), block.getZ(), 0);
        bees = 0;
        List<Bee> released = new ArrayList<>();
        Location hive = block.getLocation();
        for (int i = 0; i < inside; i++) {
            released.add(world.spawn(hive.clone().add(0.5, 1.2, 0.5), Bee.class, bee -> bee.setHive(hive)));
        }
        return released;
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        boolean updated = super.update(force, applyPhysics);
        if (updated) {
            getWorld().setBeesAt(getX(), getY(), getZ(), bees);
        }
        return updated;
    }
}
