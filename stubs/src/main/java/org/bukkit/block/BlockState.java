// Stand-in for the Bukkit API's BlockState: a snapshot of a block that can be put back.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class BlockState {

    private final Block block;
    private final BlockData data;

    public BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data.clone();
    }

    /**
     * Only bee nests and beehives get a subtype here; in Bukkit, blocks such as chests and signs
     * get their own BlockState subtypes too.
     */
    static BlockState of(Block block) {
        Material type = block.getType();
        if (type == Material.BEE_NEST || type == Material.BEEHIVE) {
            return new Beehive(block, block.getBlockData(), block.getWorld().beesAt(block.getX(), block.getY(), block.getZ()));
        }
        return new BlockState(block, block.getBlockData());
    }

    public Block getBlock() {
        return block;
    }

    public World getWorld() {
        return block.getWorld();
    }

    public int getX() {
        return block.getX();
    }

    public int getY() {
        return block.getY();
    }

    public int getZ() {
        return block.getZ();
    }

    public Material getType() {
        return data.getMaterial();
    }

    public boolean update(boolean force) {
        return update(force, true);
    }

    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != getType()) {
            return false;
        }
        block.setBlockData(data, applyPhysics);
        return true;
    }

    @Override
    public String toString() {
        return "BlockState " + data + " at " + getX() + "," + getY() + "," + getZ();
    }
}
