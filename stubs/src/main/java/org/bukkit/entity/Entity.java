// Stand-in for the Bukkit API's Entity: something with a position in a world of the stand-in server.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public class Entity implements PersistentDataHolder {

    private static final AtomicInteger IDS = new AtomicInteger();

    private final int id = IDS.incrementAndGet();
    private final UUID uuid;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private Vector velocity = new Vector();
    private boolean valid;
    private boolean removed;
    private boolean persistent = true;
    private boolean glowing;

    public Entity(Location location) {
        this(location, UUID.randomUUID());
    }

    protected Entity(Location location, UUID uuid) {
        this.location = location.clone();
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Always succeeds here, even for a removed entity, while Bukkit returns false for a removed
     * entity or one carrying passengers.
     */
    public boolean teleport(Location target) {
        World from = getWorld();
        location = target.clone();
        if (valid && from != target.getWorld()) {
            from.removeEntity(this);
            target.getWorld().addEntity(this);
        }
        return true;
    }

    public void setRotation(float yaw, float pitch) {
        location.setYaw(yaw);
        location.setPitch(pitch);
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        valid = false;
        getWorld().removeEntity(this);
    }

    public void setWorldAdded(World world, boolean added) {
        location.setWorld(world);
        valid = added;
        removed = !added;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler(this);
    }

    @Override
    public String toString() {
        return getName() + "#" + id + " at " + location;
    }
}
