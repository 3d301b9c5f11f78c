/*
 * Adds the plugin's WoodCutter enchantment to some axes and books enchanted at an enchanting
 * table. The player must have woodcutter.use, and the enchant cost must equal the configured
 * MIN_LEVEL; a random roll then decides. An axe is changed at once, while a book is handed to
 * addEnchantment for a later tick. Both paths set the lore line §7WoodCutter, which the anvil
 * listener looks for.
 */
package com.Brisavel.WoodCutter.events.bukkit;

import com.Brisavel.WoodCutter.Config;
import com.Brisavel.WoodCutter.WoodCutter;
import com.Brisavel.WoodCutter.enchantments.EnchantmentListener;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class EnchantItemEvent implements Listener {
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onEnchant(org.bukkit.event.enchantment.EnchantItemEvent e) {
        String name = e.getItem().getType().toString();
        // Matches every axe type, but no pickaxe, and plain books.
        if (name.endsWith("_AXE") || name.equalsIgnoreCase("BOOK")) {
            if (e.getEnchanter().hasPermission("woodcutter.use")) {
                Config cfg = WoodCutter.getMainClass().getCfg();
                // Fires only when the cost equals the configured level exactly, not when it is
                // higher.
                if (e.getExpLevelCost() == (cfg.getIntValue(Config.Paths.MIN_LEVEL))) {
                    // Rolls a number from 1 to 11 - PROBABILITY, and only 1 wins; with PROBABILITY
                    // 8 the range is 1..3, a one-in-three chance, and with 10 the roll is always
                    // 1.
                    int rnd = ((int) (Math.random() * (11 - cfg.getIntValue(Config.Paths.PROBABILITY))) + 1);
                    if (rnd == 1) {
                        if (!e.getItem().getType().equals(Material.BOOK)) {
                            if (WoodCutter.getMainClass().isNewestVersion()) {
                                // Only on the newest server version is the real enchantment added,
                                // at level 0; on older versions the lore line alone carries it.
                                e.getEnchantsToAdd().put(EnchantmentListener.getWoodCutterEnchantment(), 0);
                            }
                            ItemStack item = e.getItem();
                            ItemMeta meta = item.getItemMeta();
                            // A new list replaces any existing lore rather than adding to it.
                            ArrayList<String> lore = new ArrayList<>();
                            lore.add("§7WoodCutter");
                            meta.setLore(lore);
                            item.setItemMeta(meta);
                        } else {
                            addEnchantment(e.getEnchanter());
                        }
                    }
                }
            }
        }
    }

    private void addEnchantment(Player player) {
        // Waits one tick so slot 0 holds the item produced by the enchant. Runs on the main
        // thread, which owns the inventory.
        Bukkit.getScheduler().runTaskLater(WoodCutter.getMainClass().getInstance(), () -> {
            ItemStack item = player.getOpenInventory().getItem(0);
            // A table closed within the tick leaves another view, without the book.
            if (item == null || item.getType() != Material.ENCHANTED_BOOK) return;
            if (WoodCutter.getMainClass().isNewestVersion()) {
                // The cast holds because the item was just checked to be an enchanted book.
                EnchantmentStorageMeta storageMeta = (EnchantmentStorageMeta) item.getItemMeta();
                storageMeta.addStoredEnchant(EnchantmentListener.getWoodCutterEnchantment(), 0, false);
                ArrayList<String> lore = new ArrayList<>();
                lore.add("§7WoodCutter");
                storageMeta.setLore(lore);
                player.getOpenInventory().getItem(0).setItemMeta(storageMeta);
            } else {
                ItemMeta meta = item.getItemMeta();
                ArrayList<String> lore = new ArrayList<>();
                lore.add("§7WoodCutter");
                meta.setLore(lore);
                player.getOpenInventory().getItem(0).setItemMeta(meta);
            }
        }, 1);
    }
}
