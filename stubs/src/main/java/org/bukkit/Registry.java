// Stand-in for the Bukkit API's Registry: the keyed values of one kind, looked up by key.
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;

/**
 * Holds only the entries listed here, unlike Bukkit, whose registries hold every game value, so
 * other keys give null.
 */
public final class Registry<T extends Keyed> implements Iterable<T> {
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Attribute.BLOCK_BREAK_SPEED);
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Enchantment.EFFICIENCY, Enchantment.UNBREAKING,
            Enchantment.FORTUNE, Enchantment.SILK_TOUCH, Enchantment.SHARPNESS);

    private final Map<NamespacedKey, T> values = new LinkedHashMap<>();

    @SafeVarargs
    private Registry(T... values) {
        for (T value : values) this.values.put(value.getKey(), value);
    }

    public T get(NamespacedKey key) {
        return values.get(key);
    }

    @Override
    public Iterator<T> iterator() {
        return values.values().iterator();
    }
}
