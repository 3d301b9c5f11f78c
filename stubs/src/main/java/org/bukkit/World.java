// Stand-in for the Bukkit API's World: blocks, chunks and entities held in memory; sounds and particles recorded.
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

import standin.StandInBlockData;

/**
 * Blocks live in one map keyed by packed coordinates and are copied on read and write. Sounds and
 * particles are only recorded as text for later reading and never reach a player, unlike Bukkit.
 */
public class World {

    private static final BlockFace[] FACES = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST};

    private final String name;
    private final Map<Long, BlockData> blocks = new HashMap<>();
    private final Map<Long, Integer> bees = new HashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private final List<String> particles = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Fixed at -64 to 320 for every world, where Bukkit gives each dimension its own limits.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public synchronized Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), key -> new Chunk());
    }

    private static long key(int x, int y, int z) {
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    public synchronized Material typeAt(int x, int y, int z) {
        BlockData data = blocks.get(key(x, y, z));
        return data == null ? Material.AIR : data.getMaterial();
    }

    public synchronized BlockData blockDataAt(int x, int y, int z) {
        BlockData data = blocks.get(key(x, y, z));
        data = data == null ? StandInBlockData.of(Material.AIR) : data.clone();
        // Leaf distance is worked out on every read by a breadth-first search through leaves to
        // the nearest log, capped at 7, rather than stored and updated over ticks as in the game.
        // For example, a leaf touching a log reads 1.
        if (data instanceof Leaves leaves) {
            leaves.setDistance(leafDistance(x, y, z));
        }
        return data;
    }

    public synchronized void setBlockDataAt(int x, int y, int z, BlockData data) {
        if (y < getMinHeight() || y >= getMaxHeight()) {
            return;
        }
        long key = key(x, y, z);
        BlockData old = blocks.get(key);
        if (old == null || old.getMaterial() != data.getMaterial()) {
            bees.remove(key);
        }
        if (data.getMaterial().isAir()) {
            blocks.remove(key);
        } else {
            BlockData stored = data.clone();
            // A block that can hold water, set where water was, holds it as in the game.
            if (old != null && old.getMaterial() == Material.WATER && stored instanceof Waterlogged logged) {
                logged.setWaterlogged(true);
            }
            blocks.put(key, stored);
        }
    }

    public synchronized int beesAt(int x, int y, int z) {
        return bees.getOrDefault(key(x, y, z), 0);
    }

    public synchronized void setBeesAt(int x, int y, int z, int count) {
        if (count <= 0) {
            bees.remove(key(x, y, z));
        } else {
            bees.put(key(x, y, z), count);
        }
    }

    private int leafDistance(int x, int y, int z) {
        Map<Long, Integer> depth = new HashMap<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        depth.put(key(x, y, z), 0);
        queue.add(new int[]{x, y, z});
        while (!queue.isEmpty()) {
            int[] at = queue.poll();
            int d = depth.get(key(at[0], at[1], at[2]));
            for (BlockFace face : FACES) {
                int nx = at[0] + face.getModX(), ny = at[1] + face.getModY(), nz = at[2] + face.getModZ();
                Material type = typeAt(nx, ny, nz);
                if (Tag.LOGS.isTagged(type)) {
                    return Math.min(7, d + 1);
                }
                if (d + 1 < 6 && Tag.LEAVES.isTagged(type) && depth.putIfAbsent(key(nx, ny, nz), d + 1) == null) {
                    queue.add(new int[]{nx, ny, nz});
                }
            }
        }
        return 7;
    }

    public synchronized List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public synchronized <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        return getNearbyEntities(location, x, y, z, null);
    }

    /**
     * Only each entity's location is tested against the box, not its bounding box as in Bukkit.
     */
    public synchronized Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z && (filter == null || filter.test(entity))) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        return spawn(location, type, null);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        Location at = location.clone();
        at.setWorld(this);
        T entity;
        try {
            entity = type.getConstructor(Location.class).newInstance(at);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName(), e);
        }
        if (function != null) {
            function.accept(entity);
        }
        return addEntity(entity);
    }

    public synchronized <T extends Entity> T addEntity(T entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        entity.setWorldAdded(this, true);
        return entity;
    }

    public synchronized void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Item dropItem(Location location, ItemStack item) {
        return spawn(location, Item.class, entity -> entity.setItemStack(item));
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Location at = location.clone().add(random.nextDouble(-0.25, 0.25), random.nextDouble(-0.25, 0.25), random.nextDouble(-0.25, 0.25));
        return dropItem(at, item);
    }

    /**
     * Only records a line of text; unlike Bukkit, no player hears the sound.
     */
    public synchronized void playSound(Location location, String sound, float volume, float pitch) {
        sounds.add(String.format(Locale.ROOT, "%s at %.1f,%.1f,%.1f volume %.2f pitch %.2f",
                sound, location.getX(), location.getY(), location.getZ(), volume, pitch));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, null);
    }

    public synchronized <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) {
        particles.add(describeParticle(particle, location, count, data));
    }

    public static String describeParticle(Particle particle, Location location, int count, Object data) {
        return String.format(Locale.ROOT, "%s x%d at %.1f,%.1f,%.1f%s", particle, count,
                location.getX(), location.getY(), location.getZ(), data == null ? "" : " " + data);
    }

    public synchronized List<String> sounds() {
        return new ArrayList<>(sounds);
    }

    public synchronized List<String> particles() {
        return new ArrayList<>(particles);
    }

    @Override
    public String toString() {
        return "World " + name;
    }
}
