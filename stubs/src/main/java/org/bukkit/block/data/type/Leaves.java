// Stand-in for the Bukkit API's Leaves: block data of leaves with distance to a log and the persistent flag.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Waterlogged;

public interface Leaves extends Waterlogged {

    boolean isPersistent();

    void setPersistent(boolean persistent);

    int getDistance();

    void setDistance(int distance);
}
