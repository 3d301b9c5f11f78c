// Stand-in for the Bukkit API's WanderingTrader.
package org.bukkit.entity;

import org.bukkit.Location;

public class WanderingTrader extends AbstractVillager {

    public WanderingTrader(Location location) {
        super(location);
    }
}
