// Stand-in for the Bukkit API's Bee: a bee with a hive, anger and a target.
package org.bukkit.entity;

import org.bukkit.Location;

public class Bee extends LivingEntity {

    private Location hive;
    private int anger;
    private LivingEntity target;

    public Bee(Location location) {
        super(location);
        setHealth(10);
    }

    public Location getHive() {
        return hive == null ? null : hive.clone();
    }

    public void setHive(Location hive) {
        this.hive = hive == null ? null : hive.clone();
    }

    public int getAnger() {
        return anger;
    }

    public void setAnger(int anger) {
        this.anger = anger;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    @Override
    public String getName() {
        // Bukkit returns just the custom or type name; anger and target are added here only.
        return "Bee" + (anger > 0 ? " angry" : "") + (target == null ? "" : " at " + target.getName());
    }
}
