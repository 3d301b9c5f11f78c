// Stand-in for the Bukkit API's ArmorStand.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends LivingEntity {

    public ArmorStand(Location location) {
        super(location);
    }
}
