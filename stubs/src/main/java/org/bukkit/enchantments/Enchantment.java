// Stand-in for the Bukkit API's Enchantment: the vanilla enchantments the enchanting table offers here.
package org.bukkit.enchantments;

import java.util.function.Predicate;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemStack;

public final class Enchantment implements Keyed {
    private static final Predicate<Material> TOOLS = m -> Tag.ITEMS_AXES.isTagged(m) || m.name().endsWith("_PICKAXE")
            || m.name().endsWith("_SHOVEL") || m.name().endsWith("_HOE");

    /**
     * Only these five enchantments exist here, while Bukkit defines every vanilla enchantment,
     * such as PROTECTION or MENDING.
     */
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", 5, TOOLS.or(m -> m == Material.SHEARS));
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3, m -> m.getMaxDurability() > 0);
    public static final Enchantment FORTUNE = new Enchantment("fortune", 3, TOOLS);
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch", 1, TOOLS);
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5, m -> m.name().endsWith("_SWORD") || Tag.ITEMS_AXES.isTagged(m));

    private final NamespacedKey key;
    private final int maxLevel;
    private final Predicate<Material> target;

    private Enchantment(String key, int maxLevel, Predicate<Material> target) {
        this.key = NamespacedKey.minecraft(key);
        this.maxLevel = maxLevel;
        this.target = target;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getStartLevel() {
        return 1;
    }

    public boolean canEnchantItem(ItemStack item) {
        return item.getType() == Material.BOOK || item.getType() == Material.ENCHANTED_BOOK || target.test(item.getType());
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
