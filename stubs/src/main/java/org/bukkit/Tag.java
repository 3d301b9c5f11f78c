// Stand-in for the Bukkit API's Tag: the game's named sets of blocks and items.
package org.bukkit;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Each tag is built once by filtering this stub's Material enum by name and fixed lists, rather
 * than loaded from the game's data, so its members follow that enum.
 */
public final class Tag<T extends Keyed> implements Keyed {
    public static final Tag<Material> LOGS = materials("logs", m -> !m.isAir() && m != Material.MUSHROOM_STEM
            && m.isBlock() && (m.name().endsWith("_LOG") || m.name().endsWith("_WOOD") || m.name().endsWith("_STEM") || m.name().endsWith("_HYPHAE")));
    public static final Tag<Material> LEAVES = materials("leaves", m -> m.isBlock() && m.name().endsWith("_LEAVES"));
    public static final Tag<Material> SAPLINGS = materials("saplings", m -> m.name().endsWith("_SAPLING")
            || m == Material.AZALEA || m == Material.FLOWERING_AZALEA || m == Material.MANGROVE_PROPAGULE);
    public static final Tag<Material> NYLIUM = materials("nylium", m -> m == Material.CRIMSON_NYLIUM || m == Material.WARPED_NYLIUM);
    public static final Tag<Material> REPLACEABLE = materials("replaceable", m -> m.isAir() || Set.of(Material.WATER, Material.LAVA,
            Material.BUBBLE_COLUMN, Material.FIRE, Material.SOUL_FIRE, Material.LIGHT, Material.SHORT_GRASS, Material.TALL_GRASS,
            Material.FERN, Material.LARGE_FERN, Material.DEAD_BUSH, Material.SEAGRASS, Material.TALL_SEAGRASS, Material.SNOW,
            Material.VINE, Material.GLOW_LICHEN, Material.CRIMSON_ROOTS, Material.WARPED_ROOTS, Material.NETHER_SPROUTS,
            Material.LEAF_LITTER).contains(m));
    public static final Tag<Material> ITEMS_AXES = materials("axes", m -> m.isItem() && m.name().endsWith("_AXE"));

    private final NamespacedKey key;
    private final Set<T> values;

    private Tag(NamespacedKey key, Set<T> values) {
        this.key = key;
        this.values = Collections.unmodifiableSet(values);
    }

    private static Tag<Material> materials(String name, Predicate<Material> member) {
        Set<Material> values = EnumSet.noneOf(Material.class);
        Arrays.stream(Material.values()).filter(member).forEach(values::add);
        return new Tag<>(NamespacedKey.minecraft(name), values);
    }

    public boolean isTagged(T item) {
        return values.contains(item);
    }

    public Set<T> getValues() {
        return values;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
