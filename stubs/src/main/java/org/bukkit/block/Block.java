// Stand-in for the Bukkit API's Block: one position of the in-memory world.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.StandInBlockData;
import standin.WorldHost;

/**
 * Each call goes straight to the World by coordinates, so a Block never holds stale data, but
 * unlike Bukkit, block physics never runs.
 */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    public void setType(Material type) {
        setType(type, true);
    }

    /**
     * applyPhysics is ignored here and in setBlockData, so no neighbor updates happen, unlike
     * Bukkit.
     */
    public void setType(Material type, boolean applyPhysics) {
        world.setBlockDataAt(x, y, z, StandInBlockData.of(type));
    }

    public BlockData getBlockData() {
        return world.blockDataAt(x, y, z);
    }

    public void setBlockData(BlockData data) {
        setBlockData(data, true);
    }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setBlockDataAt(x, y, z, data);
    }

    public BlockState getState() {
        return BlockState.of(this);
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    public boolean isEmpty() {
        return getType().isAir();
    }

    public boolean isLiquid() {
        Material type = getType();
        return type == Material.WATER || type == Material.LAVA;
    }

    public Collection<ItemStack> getDrops() {
        return getDrops(null, null);
    }

    /**
     * The entity is ignored, and drops depend only on type and tool, while Bukkit also lets the
     * entity shape the loot.
     */
    public Collection<ItemStack> getDrops(ItemStack tool, Entity entity) {
        return WorldHost.drops(getType(), tool);
    }

    public boolean breakNaturally() {
        return breakNaturally(null);
    }

    public boolean breakNaturally(ItemStack tool) {
        if (isEmpty()) {
            return false;
        }
        List<ItemStack> drops = WorldHost.drops(getType(), tool);
        setType(Material.AIR);
        Location center = getLocation().add(0.5, 0.5, 0.5);
        for (ItemStack drop : drops) {
            world.dropItemNaturally(center, drop);
        }
        return true;
    }

    public float getBreakSpeed(Player player) {
        return WorldHost.breakSpeed(this, player);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Block other && world == other.world && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return ((world.getName().hashCode() * 31 + x) * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "Block " + getType() + " at " + x + "," + y + "," + z;
    }
}
