// Stand-in for the Bukkit API's LivingEntity: an entity with health, attributes and eyes.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private double health = 20;
    private Entity lastDamager;

    public LivingEntity(Location location) {
        super(location);
    }

    protected LivingEntity(Location location, java.util.UUID uuid) {
        super(location, uuid);
    }

    public double getHealth() {
        return health;
    }

    /**
     * Only negative values throw here, while Bukkit also rejects values above max health.
     */
    public void setHealth(double health) {
        if (health < 0) {
            throw new IllegalArgumentException("Health must be at least 0: " + health);
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    public void damage(double amount, Entity source) {
        if (isDead()) {
            return;
        }
        lastDamager = source;
        setHealth(Math.max(0, health - amount));
    }

    public Entity getLastDamager() {
        return lastDamager;
    }

    protected void die() {
        if (isValid()) {
            remove();
        }
    }

    @Override
    public boolean isDead() {
        return health <= 0 || super.isDead();
    }

    /**
     * This value is the same for every living entity here, while Bukkit gives each entity type its
     * own eye height.
     */
    public double getEyeHeight() {
        return 0.5;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    /**
     * Only three attributes have instances here and any other gives null, while Bukkit covers
     * every attribute the entity type carries.
     */
    public synchronized AttributeInstance getAttribute(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            double base = switch (attribute.getKey().getKey()) {
                case "max_health", "generic.max_health" -> 20;
                case "movement_speed", "generic.movement_speed" -> 0.1;
                case "block_break_speed", "player.block_break_speed" -> 1;
                default -> -1;
            };
            if (base < 0) {
                return null;
            }
            instance = new AttributeInstance(attribute, base);
            attributes.put(attribute, instance);
        }
        return instance;
    }

    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector direction = eye.getDirection().normalize();
        Block last = null;
        for (double travelled = 0; travelled <= maxDistance; travelled += 0.01) {
            Location at = eye.clone().add(direction.clone().multiply(travelled));
            if (at.getY() < at.getWorld().getMinHeight() || at.getY() >= at.getWorld().getMaxHeight()) {
                continue;
            }
            Block block = at.getBlock();
            if (block.equals(last)) {
                continue;
            }
            last = block;
            Material type = block.getType();
            if (!type.isAir() && !block.isLiquid()) {
                return block;
            }
        }
        return null;
    }
}
