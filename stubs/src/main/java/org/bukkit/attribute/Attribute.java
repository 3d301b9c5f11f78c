// Stand-in for the Bukkit API's Attribute: an entity attribute with its value range.
package org.bukkit.attribute;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Only block_break_speed exists here, where Bukkit defines every game attribute.
 */
public final class Attribute implements Keyed {
    public static final Attribute BLOCK_BREAK_SPEED = new Attribute("block_break_speed", 0, 1024);

    private final NamespacedKey key;
    private final double min;
    private final double max;

    private Attribute(String key, double min, double max) {
        this.key = NamespacedKey.minecraft(key);
        this.min = min;
        this.max = max;
    }

    double clamp(double value) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
