package com.brisavel.woodcutter.enchantments;

import com.brisavel.woodcutter.WoodCutter;
import com.brisavel.woodcutter.hooks.CustomItems;
import com.brisavel.woodcutter.platform.Platform;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/**
 * The WoodCutter enchantment stores its level as a persistent integer on the
 * item, together with the matching "WoodCutter" or "WoodCutter II" lore line.
 */
public final class WoodCutterEnchantment {

    public static final String NAME = "WoodCutter";

    /**
     * The hard ceiling for the enchantment level; when levels.max is configured
     * higher it is treated as this many levels.
     */
    public static final int LEVEL_LIMIT = 10;

    /**
     * Indexed directly by level 1 to 10, with index 0 unused. The length must stay LEVEL_LIMIT +
     * 1.
     */
    private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private WoodCutterEnchantment() {
    }

    /**
     * Stored levels are read and written only under this plugin's namespace with key "woodcutter".
     */
    private static NamespacedKey key() {
        return new NamespacedKey(WoodCutter.getInstance(), "woodcutter");
    }

    /**
     * @return the highest available enchantment level, between 1 and {@link #LEVEL_LIMIT}
     */
    public static int maxLevel() {
        final int max = WoodCutter.getInstance().getConfigData().getInt("levels.max");
        // A missing or zero setting yields 1, and 25 yields 10.
        return Math.max(1, Math.min(LEVEL_LIMIT, max));
    }

    /**
     * Rolls a random enchantment level; most rolls are level I.
     *
     * @return the rolled level, never above {@link #maxLevel()}
     */
    public static int rollLevel() {
        // Out of 0 to 99, 60% roll I, 30% II and 10% III before capping. With a max of 2, the III
        // rolls become II.
        final int random = ThreadLocalRandom.current().nextInt(100);
        return Math.min(maxLevel(), random < 60 ? 1 : random < 90 ? 2 : 3);
    }

    /**
     * Combines two enchantment levels: equal levels rise by one, otherwise the
     * higher level is kept.
     *
     * @return the resulting level, never above {@link #maxLevel()}
     */
    public static int combine(final int first, final int second) {
        if (first == second) {
            // Equal levels already at the cap stay there: with a max of 3, combining 3 and 3 gives
            // 3.
            return Math.min(maxLevel(), first + 1);
        }
        return Math.min(maxLevel(), Math.max(first, second));
    }

    /**
     * Determines whether an item is an axe, supporting custom items provider, too.
     */
    public static boolean isAxe(final @Nullable ItemStack item) {
        if (item == null) return false;
        final int custom = CustomItems.isCustomAxe(item);
        // A positive custom result always counts, zero defers to the vanilla axes tag, and a
        // negative result rejects even vanilla axes.
        return custom > 0 || (custom == 0 && Tag.ITEMS_AXES.isTagged(item.getType()));
    }

    public static boolean canEnchantItem(final @Nullable ItemStack item) {
        return item != null && (item.getType() == Material.BOOK || isAxe(item));
    }

    /**
     * @return true when the item carries the enchantment on any level
     */
    public static boolean has(final @Nullable ItemStack item) {
        return level(item) > 0;
    }

    /**
     * @return the level of the item's enchantment, or 0 when it holds none
     */
    public static int level(final @Nullable ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return 0;
        }
        final ItemMeta meta = item.getItemMeta();
        final Integer level = meta.getPersistentDataContainer().get(key(), PersistentDataType.INTEGER);
        if (level != null) {
            // Stored values are clamped on read, so lowering levels.max lowers the reported level
            // of existing items without rewriting them.
            return Math.max(1, Math.min(maxLevel(), level));
        }
        // Without a stored level, an item carrying the lore line counts as level 1.
        return Platform.get().hasLoreLine(meta, WoodCutterEnchantment::isLore) ? 1 : 0;
    }

    private static boolean isLore(final String text) {
        // Matches the bare name or the name plus a space, so "WoodCutterX" does not count.
        return text.equals(NAME) || text.startsWith(NAME + " ");
    }

    private static String lore(final int level) {
        // When only one level exists, the lore line has no numeral.
        return maxLevel() == 1 ? NAME : NAME + " " + ROMAN[level];
    }

    /**
     * Applies the enchantment at level 1.
     *
     * @return true when the item has been modified
     */
    public static boolean apply(final @Nullable ItemStack item) {
        return apply(item, 1);
    }

    /**
     * Applies the enchantment of a particular level to an item, adding a glint
     * when the item has no other enchantments.
     *
     * @return true when the item has been modified
     */
    public static boolean apply(final @Nullable ItemStack item, final int level) {
        final ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null) {
            return false;
        }
        // Clamped like level(), so apply(item, 0) stores 1. Existing lore lines are replaced, so
        // reapplying never stacks them.
        final int available = Math.max(1, Math.min(maxLevel(), level));
        meta.getPersistentDataContainer().set(key(), PersistentDataType.INTEGER, available);
        Platform.get().replaceLoreLines(meta, WoodCutterEnchantment::isLore, lore(available));
        if (!meta.hasEnchants()) {
            // The glint is forced only when no real enchantment already provides one.
            meta.setEnchantmentGlintOverride(true);
        }
        item.setItemMeta(meta);
        return true;
    }

    /**
     * Removes the stored level and the lore line, and clears the glint override
     * when the item has no other enchantments.
     */
    public static void remove(final @Nullable ItemStack item) {
        final ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().remove(key());
        Platform.get().replaceLoreLines(meta, WoodCutterEnchantment::isLore, null);
        if (!meta.hasEnchants()) {
            // null drops the override, so the item's glint goes back to the default.
            meta.setEnchantmentGlintOverride(null);
        }
        item.setItemMeta(meta);
    }

}
