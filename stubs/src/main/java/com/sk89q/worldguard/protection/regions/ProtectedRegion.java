// Stand-in for WorldGuard's ProtectedRegion: a named box of blocks with flag values.
package com.sk89q.worldguard.protection.regions;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

public class ProtectedRegion {
    private final String id;
    private final BlockVector3 min;
    private final BlockVector3 max;
    private final Map<Flag<?>, Object> flags = new ConcurrentHashMap<>();

    public ProtectedRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        // Takes any id; WorldGuard throws IllegalArgumentException for an invalid region id.
        this.id = id.toLowerCase(Locale.ROOT);
        this.min = BlockVector3.at(Math.min(pt1.x(), pt2.x()), Math.min(pt1.y(), pt2.y()), Math.min(pt1.z(), pt2.z()));
        this.max = BlockVector3.at(Math.max(pt1.x(), pt2.x()), Math.max(pt1.y(), pt2.y()), Math.max(pt1.z(), pt2.z()));
    }

    public String getId() {
        return id;
    }

    public boolean contains(BlockVector3 pt) {
        return pt.x() >= min.x() && pt.x() <= max.x()
                && pt.y() >= min.y() && pt.y() <= max.y()
                && pt.z() >= min.z() && pt.z() <= max.z();
    }

    public <T extends Flag<V>, V> void setFlag(T flag, V value) {
        if (value == null) flags.remove(flag);
        else flags.put(flag, value);
    }

    @SuppressWarnings("unchecked")
    public <T extends Flag<V>, V> V getFlag(T flag) {
        return (V) flags.get(flag);
    }
}
